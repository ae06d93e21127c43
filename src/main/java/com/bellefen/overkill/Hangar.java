/*
 * Runs the shop screen shown before a stage. onCreate reads the stage and mode from the launching
 * intent and prepares the current profile: in qmMode it backs the profile up, rebuilds a starter
 * loadout and sets funds for that stage. It then unlocks weapon types for the stage and builds the
 * list. refreshList fills itemsByTab from allWeapons or LevelLoader.ships and wraps them in a
 * sectioned adapter; a tap or d-pad selection shows stats and rewires the upgrade and downgrade
 * buttons, whose handlers buy, sell or equip and then repopulate the lists. Controller buttons
 * become key events, launches are posted through a handler, and on destroy a qmMode session
 * restores the backed-up profile unless Go cleared restoreOnExit.
 */
package com.bellefen.overkill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.LevelLoader;
import com.sas.engine.sound.MusicPlayer;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import game.BossWeapon;
import game.GameInitializer;
import game.PlayerProfile;
import game.SaveManager;
import game.SpriteSettings;
import game.Stage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance handles its own buttons, list clicks and list selection, and the controller
 * callbacks. viewMode 0 shows weapons and 1 shows ships, and most handlers branch on it.
 */
public class Hangar extends Activity implements OnClickListener, OnItemClickListener, OnItemSelectedListener, IButtonListener, IJoystickListener, IStatusListener {
	/**
	 * Rows for each list section. In weapon mode indexes 0, 1 and 2 hold spreadMode 0, 1 and 2
	 * (the cannon, rocket and mine separators), and in ship mode only index 0 is used. Each list
	 * is created once and afterwards cleared and refilled in place, so the same ArrayList objects
	 * are reused.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList[] itemsByTab = new ArrayList[3];

	ListView listView;
	HangarSectionAdapter adapter;
	/**
	 * Read from the intent. In qmMode, when a backup already exists, true skips the profile reset
	 * in onCreate and keeps the earlier qm profile.
	 */
	private boolean keepStuff;
	private boolean qmMode;
	private int level;
	private boolean survival;
	/**
	 * Starts true. Go clears it so that onDestroy, reached through finish(), does not restore the
	 * qm backup while the stage is starting.
	 */
	private boolean restoreOnExit;
	/**
	 * Layout text size of the upgrade button, in pixels as getTextSize returns. showShipStats sets
	 * 12 in scaled units, and showWeaponStats puts this pixel value back with COMPLEX_UNIT_PX.
	 */
	private float upgradeBtnSize;
	/**
	 * Whether the mine tab got any rows. populateWeapons resets it on every call, so after
	 * refreshList's 0..2 loop it reflects only the tab-2 call, and that decides whether the mines
	 * section is added.
	 */
	private boolean hasMines;
	

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are set before setContentView, because
		// requestFeature must come before any content is added.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Settings.musicEnabled || Settings.music2Enabled) MusicPlayer.stop();
		
		GameInitializer.init(this);
		System.gc();
		
		setContentView(R.layout.mhangar);
		
		// Read right after inflation, before either stats view has changed the size, so it holds
		// the layout's value.
		upgradeBtnSize = ((TextView)findViewById(R.id.hangar_upgrade)).getTextSize();
		
		qmMode = false;
		keepStuff = false;
		// Extras are optional. Without them level stays 0 and qmMode and keepStuff stay false.
		if (getIntent().getExtras()!=null) {
			qmMode = getIntent().getExtras().getBoolean("qmmode");
			keepStuff = getIntent().getExtras().getBoolean("keepstuff");
			level = getIntent().getExtras().getInt("level");
			survival = getIntent().getExtras().getBoolean("survival");
			getIntent().getExtras().clear();
		}
		// survival is recomputed from the level here, so this replaces the value read from the
		// extras.
		survival = Stage.isSurvivalStage(level);
		restoreOnExit = true;
		// The rest of onCreate dereferences getCurrentProfile() without checks, so a profile is
		// created first when there is none.
		if (SaveManager.getCurrentProfile() == null) {
			SaveManager.createProfile(this);
			SaveManager.setLevel(1);
		}
		// Must run before any findWeaponByType call below, because that method returns null while
		// allWeapons is unset.
		loadAllWeapons();
		// The profile's stage. Only the Weapons Test branch below reads it (unlockUpTo(profileStage)).
		// Every other check uses this.level, the stage being entered.
		int profileStage = SaveManager.getCurrentProfile().getStage();
		// The real profile is backed up unless keepStuff asks to reuse an existing backup. Then
		// the lists are reset, and types 0 and 7 are bought and equipped from a temporary 10000
		// before the funds are set for the stage.
		if (qmMode && (!SaveManager.hasBackup() || !keepStuff)) {
			SaveManager.backupProfile();			
			SaveManager.getCurrentProfile().initLists();
			SaveManager.getCurrentProfile().setMoney(10000);
			SaveManager.getCurrentProfile().buyWeapon(findWeaponByType(0));
			SaveManager.getCurrentProfile().equip(findWeaponByType(0));
			SaveManager.getCurrentProfile().buyWeapon(findWeaponByType(7));
			SaveManager.getCurrentProfile().equip(findWeaponByType(7));
			SaveManager.getCurrentProfile().setMoney(0);

			// starting money depends on the chosen stage
			int weaponTestLevel = Stage.indexOfStage("Weapons Test");
			int survivalStageOne = Stage.indexOfStage("Survival Stage 1");
			int infiltrationLevel = Stage.indexOfStage("Infiltration");
			int bootcampLevel = Stage.indexOfStage("Bootcamp");
			int explosionLevel = Stage.indexOfStage("Explosion");
			int noEmptySpaceLevel = Stage.indexOfStage("No Empty Space");
			int factoryLevel = Stage.indexOfStage("Factory");
			int powerOfLightLevel = Stage.indexOfStage("Power of Light");
			int barrierLevel = Stage.indexOfStage("Barrier");
			int pitLevel = Stage.indexOfStage("The Pit");
			int convoyLevel = Stage.indexOfStage("Convoy");
			int lastLevel = Stage.indexOfStage("The Final Frontier");
			// The first matching name wins. Weapons Test and The Final Frontier get 99999, and
			// survival stages other than stage 1 get 11000. An unlisted stage gets
			// round(level^1.3)*1500: level 5 gives 5^1.3 ≈ 8.10, rounded to 8, so 12000.
			if (this.level == weaponTestLevel) 
				SaveManager.getCurrentProfile().setMoney(99999);				
			else if (this.level==survivalStageOne)
				SaveManager.getCurrentProfile().setMoney(0);
			else if (survival)
				SaveManager.getCurrentProfile().setMoney(11000);
			else if (this.level==infiltrationLevel)
				SaveManager.getCurrentProfile().setMoney(0);
			else if (this.level==bootcampLevel)
				SaveManager.getCurrentProfile().setMoney(14000);
			else if (this.level==explosionLevel)
				SaveManager.getCurrentProfile().setMoney(20000);
			else if (this.level==noEmptySpaceLevel)
				SaveManager.getCurrentProfile().setMoney(12000);
			else if (this.level==factoryLevel)
				SaveManager.getCurrentProfile().setMoney(10000);
			else if (this.level==powerOfLightLevel)
				SaveManager.getCurrentProfile().setMoney(3000);
			else if (this.level==barrierLevel)
				SaveManager.getCurrentProfile().setMoney(13000);
			else if (this.level==pitLevel)
				SaveManager.getCurrentProfile().setMoney(5000);
			else if (this.level==convoyLevel)
				SaveManager.getCurrentProfile().setMoney(7500);
			else if (this.level==lastLevel) 
				SaveManager.getCurrentProfile().setMoney(99999);
			else 
				SaveManager.getCurrentProfile().setMoney((int)(Math.round(Math.pow(this.level, 1.3f))*1500.0f));
		}
		// unlock items by stage
		if (this.level < Stage.indexOfStage("Weapons Test"))
			unlockUpTo(this.level);
		else if (this.level==Stage.indexOfStage("Weapons Test"))
			unlockUpTo(profileStage);
		else if (this.level==Stage.indexOfStage("Infiltration")) {
			// Infiltration gets only the base six types 0, 1, 2, 7, 8 and 9. The branch order
			// matters: stages indexed before Weapons Test take unlockUpTo(level) instead, and
			// Infiltration is tested before survival.
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(0));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(1));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(2));		
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(7));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(8));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(9));
		} else if (survival) {
			// Every survival stage is given types 0, 7 and 10. Stages 2 to 4 add seven more types,
			// and any other survival stage takes the starter rebuild in the else branch.
			int survivalLevel = this.level;
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(0));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(7));	
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(10));
			if (survivalLevel == Stage.indexOfStage("Survival Stage 2") || 
			   survivalLevel == Stage.indexOfStage("Survival Stage 3") ||
			   survivalLevel == Stage.indexOfStage("Survival Stage 4")   ) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(23));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(16));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(3));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(13));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(20));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(26));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(19));
			} else {
				// initLists drops what was bought earlier, so types 0, 7 and 10 are bought again
				// from a temporary 10000. The final setMoney(0) also replaces the 11000 the qm
				// step set for survival stages.
				SaveManager.getCurrentProfile().initLists();
				SaveManager.getCurrentProfile().setMoney(10000);
				SaveManager.getCurrentProfile().buyWeapon(findWeaponByType(0));
				SaveManager.getCurrentProfile().equip(findWeaponByType(0));
				SaveManager.getCurrentProfile().buyWeapon(findWeaponByType(7));
				SaveManager.getCurrentProfile().equip(findWeaponByType(7));
				SaveManager.getCurrentProfile().buyWeapon(findWeaponByType(10));
				SaveManager.getCurrentProfile().equip(findWeaponByType(10));
				SaveManager.getCurrentProfile().setMoney(0);
			}
		} else {
			// Every other stage gets the base six. The groups below are independent ifs, so a
			// stage collects every group whose list names it.
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(0));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(1));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(2));	
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(7));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(8));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(9));
			// This compares indexes, so it holds for every stage whose index is at or above
			// Bootcamp's, not only Bootcamp.
			if (this.level >= Stage.indexOfStage("Bootcamp")) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(3));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(4));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(5));	
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(23));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(24));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(25));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(10));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(11));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(12));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(16));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(17));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(18));
			}
			// For example, Barrier collects this group (20–22, 13–15), then 19, 29 and 30, then
			// 26–28, on top of the base six and the Bootcamp twelve.
			if (this.level == Stage.indexOfStage("Explosion") || 
			    this.level == Stage.indexOfStage("Factory") || 
			    this.level == Stage.indexOfStage("Barrier") || 
			    this.level == Stage.indexOfStage("Convoy") || 
			    this.level == Stage.indexOfStage("The Final Frontier")) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(20));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(21));		
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(22));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(13));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(14));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(15));
			}
			if (this.level == Stage.indexOfStage("Explosion") || 
			    this.level == Stage.indexOfStage("Factory") || 
				this.level == Stage.indexOfStage("Barrier") ||
				this.level == Stage.indexOfStage("The Final Frontier")) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(19));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(29));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(30));
			}
			if (this.level == Stage.indexOfStage("The Final Frontier") ||
			    this.level == Stage.indexOfStage("Barrier")) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(26));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(27));		
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(28));
			}
			// Power of Light gets 13 to 15 without the 20 to 22 group that comes with them above.
			if (this.level == Stage.indexOfStage("Power of Light")) {
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(13));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(14));
				SaveManager.getCurrentProfile().addPurchase(findWeaponByType(15));									
			}
		}
		// Must follow the purchases above, because populateWeapons lists only weapons the profile
		// has purchased.
		refreshList();		
		
		((Button)findViewById(R.id.hangar_go)).setOnClickListener(this);
		((Button)findViewById(R.id.hangar_test)).setOnClickListener(this);
		((Button)findViewById(R.id.hangar_downgrade)).setEnabled(false);
		((Button)findViewById(R.id.hangar_upgrade)).setEnabled(false);
		((ImageView)findViewById(R.id.hangar_switch)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// XOR flips viewMode between 0 (weapons) and 1 (ships).
				viewMode = viewMode ^ 1;
				// Row positions differ between the two modes, so the old selection is dropped and
				// both buttons stay disabled until a new row is chosen.
				lastSelection = -1;
				((Button)findViewById(R.id.hangar_downgrade)).setEnabled(false);
				((Button)findViewById(R.id.hangar_upgrade)).setEnabled(false);
				refreshList();
			}
		});

		((TextView)findViewById(R.id.hangar_pfunds)).setText("$"+SaveManager.getCurrentProfile().getMoney());
		
		((TextView)findViewById(R.id.hangar_stats)).setTypeface(MenuActivity.font);
		((TextView)findViewById(R.id.hangar_pfunds)).setTypeface(MenuActivity.font);
	}

    /**
     * The thresholds on the given stage number are cumulative: each level adds its groups to all
     * lower ones. For example, 4 unlocks 18 types (the base six plus 10–12, 23–25, 16–18 and 3–5),
     * 5 adds nothing new, and a negative level unlocks none. Static, but it depends on allWeapons
     * being loaded.
     */
    @SuppressWarnings("unchecked")
	public static void unlockUpTo(int level) {
    	// unlock items by stage
		if (level >= 0) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(0));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(1));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(2));		
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(7));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(8));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(9));
		}
		if (level > 0) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(10));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(11));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(12));
		}
		if (level >= 2) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(23));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(24));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(25));
		}
		if (level >= 3) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(16));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(17));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(18));
		}
		if (level >= 4) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(3));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(4));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(5));					
		}
		if (level >= 6) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(13));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(14));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(15));

			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(20));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(21));		
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(22));
			
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(26));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(27));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(28));		
		}		
		if (level >= 8) {
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(19));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(29));
			SaveManager.getCurrentProfile().addPurchase(findWeaponByType(30));		
		}
    }

	/**
	 * Static, so it is shared by every Hangar instance and by the static helpers. loadAllWeapons
	 * replaces it with a new list.
	 */
	private static ArrayList allWeapons;
	
	/**
	 * Copies the non-null entries of LevelLoader.weapons in array order. That order decides which
	 * weapon findWeaponByType returns when several share a class type.
	 */
	@SuppressWarnings("unchecked")
	public static void loadAllWeapons() {
		allWeapons = new ArrayList();
		for (int i=0;i<LevelLoader.weapons.length;i++)
			if (LevelLoader.weapons[i]!=null)
				allWeapons.add(LevelLoader.weapons[i]);
	}
	
	
	/**
	 * List position of the last clicked row, or -1 for none. The buy, sell and select handlers use
	 * it to mark that row again after repopulating.
	 */
	int lastSelection = -1;
	/**
	 * 0 lists weapons in up to three sections, and 1 lists ships in one section.
	 */
	int viewMode = 0;
	/**
	 * Rebuilds the rows for the current mode and installs a new section adapter on every call. The
	 * separators are drawable resources, and the mines section is left out when hasMines is false.
	 */
	@SuppressWarnings("unchecked")
	final void refreshList() {
		listView = (ListView)findViewById(R.id.hangar_list);
		if (viewMode == 0) {
			for (int i=0;i<3;i++)
				populateWeapons(i);
		} else if (viewMode == 1) {
			populateShips();
		}
		adapter = new HangarSectionAdapter(this);
		if (viewMode == 0) {
			adapter.addSection(R.drawable.cannons_sep, new HangarItemAdapter(this, itemsByTab[0]));
			adapter.addSection(R.drawable.rockets_sep, new HangarItemAdapter(this, itemsByTab[1]));
			if (hasMines)
				adapter.addSection(R.drawable.mines_sep, new HangarItemAdapter(this, itemsByTab[2]));
		} else if (viewMode == 1) {
			adapter.addSection(R.drawable.ship_sep, new HangarItemAdapter(this, itemsByTab[0]));
		}
		listView.setAdapter(adapter);		
		listView.setCacheColorHint(getResources().getColor(android.R.color.black));
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);		
		
		ImageView v = (ImageView) findViewById(R.id.hangar_switch);
		// The switch icon's animation depends on the mode. Starting it is posted to the view, so
		// it runs later from the message queue rather than during this call.
		v.setBackgroundResource(viewMode == 0 ? R.drawable.hangar_sw_anim : R.drawable.hangar_sw_anim1);
		final AnimationDrawable store = (AnimationDrawable)v.getBackground();
		v.post(new AnimationDrawableStarter(store));		
	}

	private final static String tag = Hangar.class.getSimpleName();

	/**
	 * A weapon becomes a row only if all of these hold: it is purchased, it is in this tab, its
	 * targetId (its price) is at least 0, it is either outside an upgrade chain (chainIndex < 0)
	 * or equipped, and BossWeapon.findEquippedUpgrade returns null for it.
	 */
	@SuppressWarnings("unchecked")
	final void populateWeapons(int spreadMode) {
		hasMines = false;
		if (itemsByTab[spreadMode] == null)
			itemsByTab[spreadMode] = new ArrayList();
		else
			itemsByTab[spreadMode].clear();
		for (Iterator iter = allWeapons.iterator(); iter.hasNext();) {
			BossWeapon weapon = (BossWeapon) iter.next();
			if (SaveManager.getCurrentProfile().hasPurchase(weapon)
					&& weapon.spreadMode == spreadMode
					&& weapon.targetId >= 0
					&& (weapon.chainIndex < 0 || SaveManager.getCurrentProfile()
							.isEquipped((weapon)))
					&& BossWeapon.findEquippedUpgrade(weapon) == null) {
				HangarItem item = new HangarItem();
				if (weapon.spreadMode == 2) hasMines = true;

				// The weapon's tag names its drawable resource, which getIdentifier looks up by
				// name in this package.
				String iconName = weapon.tag;
				item.setIcon(getResources().getDrawable(getResources().getIdentifier(
						iconName, "drawable", getPackageName())));
				item.setSlot(weapon.spreadMode);
				// State 2 marks a loadout weapon, 1 an equipped one and 0 the rest. The loadout is
				// checked first, so 2 takes precedence over 1.
				if (SaveManager.getCurrentProfile().isInLoadout(weapon))
					item.setState(2);
				else
					item.setState(SaveManager.getCurrentProfile().isEquipped(
							(weapon)) ? 1 : 0);
				// The tier stores the class type, and onItemClick turns it back into a weapon with
				// findWeaponByType.
				item.setCost(weapon.targetId);
				item.setTier(weapon._classType);
				itemsByTab[spreadMode].add(item);
				// Highlighting is off in qmMode and from stage index 9 on. Each case matches the
				// profile stage at which unlockUpTo first adds that class; for example, class 24
				// is highlighted while the profile stage is 2.
				if (level < 9 && !qmMode) {
					// highlight the weapons unlocked at the player's current stage
					int ct = weapon._classType;
					int stage = SaveManager.getCurrentProfile().getStage();
					boolean hlt = false;
					switch (ct) {
					case 3:
					case 4:
					case 5:
						hlt = (stage == 4);
						break;
					case 10:
					case 11:
					case 12:
						hlt = (stage == 1);
						break;
					case 13:
					case 14:
					case 15:
					case 20:
					case 21:
					case 22:
					case 26:
					case 27:
					case 28:
						hlt = (stage == 6);
						break;
					case 16:
					case 17:
					case 18:
						hlt = (stage == 3);
						break;
					case 19:
					case 29:
					case 30:
						hlt = (stage == 8);
						break;
					case 23:
					case 24:
					case 25:
						hlt = (stage == 2);
						break;
					}
					item.setHighlighted(hlt);
				} else {
					item.setHighlighted(false);
				}
			}
		}
	}

	/**
	 * Lists every non-null entry of LevelLoader.ships in array order, reusing itemsByTab[0]. The
	 * icon drawable is looked up by the ship's description string.
	 */
	final void populateShips() {
		// Ships get slot 3 and cost 0. Tier stores the index so onItemClick can find the
		// SpriteSettings again, and state 2 marks the selected ship.
		if (itemsByTab[0] == null) itemsByTab[0] = new ArrayList();
		else itemsByTab[0].clear();
		for (SpriteSettings s : LevelLoader.ships) {
			if (s == null) continue;
			HangarItem item = new HangarItem();
			String iconName = s.getDescription();
			item.setIcon(getResources().getDrawable(getResources().getIdentifier(iconName, "drawable", getPackageName())));
			if (SaveManager.getSelectedShip().index == s.index) { item.setState(2); }
			else item.setState(0);
			item.setSlot(3);
			item.setCost(0);
			item.setTier(s.index);	
			itemsByTab[0].add(item);
			item.setHighlighted(false);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		  // An empty loadout is refused with a toast. Otherwise the hangar stays open and
		  // restoreOnExit stays set, so a qm backup is still restored when this activity is later
		  // destroyed.
		  case R.id.hangar_test: {
			  if (SaveManager.getCurrentProfile().getLoadout().size()==0)
				  MenuActivity.showToast(this, getString(R.string.noguns));
			  else {
				  Intent it = new Intent(this, 
						  				 Overkill.class);
				  it.putExtra("level", Stage.indexOfStage("Weapons Test"));
				  it.putExtra("qmmode", qmMode);
				  // With hints on, createControlDialog receives the intent (false here, true for
				  // Go) instead of the launch happening at once.
				  if (Settings.hintEnabled) {
					  AlertDialog dialog = MenuActivity.createControlDialog(this, it, false);
					  dialog.show();
				  } else startActivity(it);
			  }
			  break;
		  }
		  case R.id.hangar_go: {
			  if (SaveManager.getCurrentProfile().getLoadout().size()==0)
				  MenuActivity.showToast(this, getString(R.string.noguns));
			  else {
				  Intent it = new Intent(this, Overkill.class);
				  it.putExtra("level", this.level);
				  it.putExtra("qmmode", qmMode);
				  // Cleared before launching, so the finish() below does not lead onDestroy to
				  // restore the backup over the qm profile.
				  restoreOnExit = false;
				  // startActivity here is the override below, which only posts the launch. So in
				  // the no-hint path finish() runs before the stage activity is started.
				  if (Settings.hintEnabled) {
					  AlertDialog dialog = MenuActivity.createControlDialog(this, it, true);
					  dialog.show();				  
				  } else { startActivity(it); finish(); }
			  }
			  break;
		  }
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		try {
			// Tier holds the weapon class in weapon mode and the ship index in ship mode. Any
			// exception, including a row that is not a HangarItem, is logged and the click is
			// ignored.
			HangarItem item = (HangarItem)a.getItemAtPosition(position);
			// Stored first, so the later repopulating handlers can mark this row again.
			lastSelection = position;
			// Only one row is on board at a time: every HangarItem row is cleared before the
			// clicked one is set. Section headers fail the instanceof test and are skipped.
			for (int i=0;i<a.getAdapter().getCount();i++) {
				HangarItem old = null;
				if (a.getItemAtPosition(i) instanceof HangarItem)
					old = ((HangarItem)a.getItemAtPosition(i));
				if (old!=null) old.setOnBoard(false);
			}
			item.setOnBoard(true);
			if (viewMode == 0) {
				// findWeaponByType returns the first weapon with this class type in allWeapons
				// order.
				showWeaponStats(findWeaponByType(item.getTier()));
			} else if (viewMode == 1) {
				// The ship index is matched by a linear scan, and sett stays null when no ship has
				// that index.
				final int index = item.getTier();
				SpriteSettings sett = null;
				for (SpriteSettings s : LevelLoader.ships) {
					if (s==null) continue;
					if (s.index == index) {sett = s; break; }
				}
				showShipStats(sett);
			}
			((HangarSectionAdapter)a.getAdapter()).notifyDataSetChanged();
		} catch (Exception ex) {
			System.err.println("Error @ pos "+position);
			ex.printStackTrace();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
		// D-pad or controller focus moves act like taps, so moving the selection updates the stats
		// and the buttons.
		onItemClick(a, v, position, id);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Writes a name line and three icon bars into hangar_stats. It then blanks and disables
	 * downgrade, and turns upgrade into a Select button that is enabled only when this ship is not
	 * already selected.
	 */
	@SuppressWarnings("deprecation")
	private void showShipStats(final SpriteSettings s) {
		final PlayerProfile prof = SaveManager.getCurrentProfile();
		final TextView stats = (TextView) findViewById(R.id.hangar_stats);
		((TextView)findViewById(R.id.hangar_pfunds)).setText("$"+prof.getMoney());
		String statsText = s.getLabel().toUpperCase()+"\n";
		// Size uses scaleX·scaleY·6; for example, 1.0 by 1.0 gives 6, shown as 7 icons. Each bar
		// is built from four-character placeholders that the span loop below turns into icons.
		statsText += "Size: ";
		// Each bar loops from 0 up to and including the value, capped at 10 icons. So it shows at
		// least 1 icon. For example, armour 1.0 gives Armor 0..5, which is 6 icons.
		for (int i = 0; i <= (s.getScaleX()*s.getScaleY())*6.0f && i < 10; i++)
			statsText += "<d/>";
		statsText += "\n";
		statsText += "Armor: ";
		for (int i = 0; i <= s.getArmour()*5.0f && i < 10; i++)
			statsText += "<r/>";
		statsText += "\n";	
		statsText += "Shield: ";
		// Shield adds the reserve to the shield and scales by 2.5; for example, a total of 2 gives
		// 5, shown as 6 icons.
		for (int i = 0; i <= (s.getShield()+s.getShieldReserve())*2.5f && i < 10; i++)
			statsText += "<a/>";

		// setText with BufferType.SPANNABLE stores a SpannableString holding the same characters.
		// So the cast on the next line holds, and indexes found in statsText match the displayed
		// text.
		stats.setText(statsText, TextView.BufferType.SPANNABLE);
		SpannableString span = (SpannableString) stats.getText();
		String r = "<d/>";
		// Scans for each '<'. All three placeholders are four characters long, so r.length() works
		// for every tag even though r is the damage tag. Here size uses the damage icon, armour
		// the speed icon and shield the accuracy icon.
		int indexOfSubstr = statsText.indexOf(r.charAt(0));
		while(indexOfSubstr>=0)
		{
		    // Get the substring we are looking for
		    String thingToSpan = statsText.substring(indexOfSubstr,indexOfSubstr+r.length());
		    
		    // If that string we expected then add the image
		    if (thingToSpan.equals("<d/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.damage_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 
		    else if (thingToSpan.equals("<a/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.accuracy_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 
		    else if (thingToSpan.equals("<r/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.speed_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 

		    // Get the index of the next one - also skip by the length of the
		    // image placeholder text.
		    indexOfSubstr = statsText.indexOf(r.charAt(0),indexOfSubstr+r.length());
		}	
		boolean equipped = SaveManager.getSelectedShip().index == s.index;
		((Button)findViewById(R.id.hangar_downgrade)).setEnabled(false);
		((Button)findViewById(R.id.hangar_downgrade)).setText("");
		((Button)findViewById(R.id.hangar_upgrade)).setEnabled(!equipped);
		((Button)findViewById(R.id.hangar_upgrade)).setText("Select");
		((Button)findViewById(R.id.hangar_upgrade)).setTextSize(12.0f);
		((Button)findViewById(R.id.hangar_upgrade)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting rebuilds the rows so the state-2 mark moves to the new ship. It then
				// re-marks the clicked row and redraws these stats, which disables Select.
				SaveManager.setSelectedShip(s.index);
				if (viewMode == 0) {
					for (int i=0;i<3;i++) populateWeapons(i);
				} else if (viewMode == 1) populateShips();
				// The populate methods refill the existing lists in place, and this notifies the
				// adapter that refreshList installed.
				adapter.notifyDataSetChanged();
				if (lastSelection>=0) {
					((HangarItem)listView.getItemAtPosition(lastSelection)).setOnBoard(true);
				}
				showShipStats(s);
			}
		});		
	}
	
	/**
	 * Draws damage, rate and accuracy bars, then sets both buttons by the weapon's state. For an
	 * equipped weapon, downgrade sells one tier back inside a chain, or otherwise sells it with
	 * its collectChain entries, and upgrade buys nextUpgrade. For an unequipped one, downgrade is
	 * disabled and upgrade buys it. Each handler updates the profile, redraws the stats and
	 * repopulates.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void showWeaponStats(final BossWeapon w) {
		final PlayerProfile prof = SaveManager.getCurrentProfile();
		final TextView stats = (TextView) findViewById(R.id.hangar_stats);
		((TextView)findViewById(R.id.hangar_pfunds)).setText("$"+prof.getMoney());
		String statsText = w.soundName.toUpperCase()+"\n";
		statsText += "Damage: ";
		// Classes 19 and 29 use fixed damage of 150 and 200, and the others use their projectile's
		// contact damage. The bar has one icon per 25 plus one, so 150 gives 7.
		int d = w._classType == 19 ? 150 : 
				w._classType == 29 ? 200 :
				  LevelLoader.bullets[w._projectileType]._contactDamage;
		for (int i = 0; i <= d/25 && i < 10; i++)
			statsText += "<d/>";
		statsText += "\n";
		// rate of fire
		statsText += "Rate of Fire: ";
		// One cycle is a burst plus the cooldown. For example, burstLength 3, burstDelay 100 and
		// cooldown 300 give 600, then 2000·3/600 = 10, integer-divided by 3 to 3, shown as 4
		// icons. The floor of 1 applies before that division, so the result can still be 0.
		double dur = w._burstLength*w._burstDelay + 	w._cooldown;
		int rate = (int)Math.max(1,Math.round(2000.0*w._burstLength / dur))/3;
		for (int i = 0; i <= rate && i < 10; i++)
			statsText += "<r/>";
		statsText += "\n";	
		// accuracy
		statsText += "Accuracy: ";
		// Lower spread gives more icons: spread 6 gives (20−6)/2 = 7, shown as 8 icons. A spread
		// of 20 or more is floored at 1, shown as 2.
		int acc = Math.max(1,Math.round((20.0f-w._spread)/2.0f));
		for (int i = 0; i <= acc && i < 10; i++)
			statsText += "<a/>";
		// apply image spans
		stats.setText(statsText, TextView.BufferType.SPANNABLE);
		SpannableString span = (SpannableString) stats.getText();
		String r = "<d/>";
		int indexOfSubstr = statsText.indexOf(r.charAt(0));
		while(indexOfSubstr>=0)
		{
		    // Get the substring we are looking for
		    String thingToSpan = statsText.substring(indexOfSubstr,indexOfSubstr+r.length());
		    
		    // If that string we expected then add the image
		    if (thingToSpan.equals("<d/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.damage_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 
		    else if (thingToSpan.equals("<a/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.accuracy_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 
		    else if (thingToSpan.equals("<r/>"))
		    	span.setSpan(new ImageSpan(this, R.drawable.speed_icon, DynamicDrawableSpan.ALIGN_BASELINE), indexOfSubstr, indexOfSubstr+r.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 

		    // Get the index of the next one - also skip by the length of the
		    // image placeholder text.
		    indexOfSubstr = statsText.indexOf(r.charAt(0),indexOfSubstr+r.length());
		}

		((Button)findViewById(R.id.hangar_upgrade)).setTextSize(TypedValue.COMPLEX_UNIT_PX, upgradeBtnSize);

		// totalCost adds the targetIds of the collectChain(w) entries and of w itself. It is the
		// price shown on the Sell button of an equipped weapon outside a chain.
		ArrayList chain = BossWeapon.collectChain(w);
		int totalCost = 0;
		for (Iterator iter = chain.iterator(); iter.hasNext();) {
			totalCost += ((BossWeapon) iter.next()).targetId;
		}
		totalCost += w.targetId;
		if (prof.isEquipped(w)) {
			// Inside a chain only this tier is sold, priced at w.targetId, and the previous tier
			// is equipped in its place.
			if (w.chainIndex >= 0) {
				((Button)findViewById(R.id.hangar_downgrade)).setText(getString(R.string.downgrade)+"\n($"+w.targetId+")");
				((Button)findViewById(R.id.hangar_downgrade)).setEnabled(true);
				((Button)findViewById(R.id.hangar_downgrade)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						prof.sell(w);
						prof.equip(BossWeapon.previousUpgrade(w));
						showWeaponStats(BossWeapon.previousUpgrade(w));
						if (viewMode == 0) {
							for (int i=0;i<3;i++) populateWeapons(i);
						} else if (viewMode == 1) populateShips();
						adapter.notifyDataSetChanged();
						if (lastSelection>=0) {
							((HangarItem)listView.getItemAtPosition(lastSelection)).setOnBoard(true);
						}
					}
					
				});
			} else {
				((Button)findViewById(R.id.hangar_downgrade)).setText("Sell"+"\n($"+(totalCost)+")");
				((Button)findViewById(R.id.hangar_downgrade)).setEnabled(true);
				((Button)findViewById(R.id.hangar_downgrade)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sells w and every weapon collectChain returns, then shows the last of
						// those, or w when the chain is empty.
						prof.sell(w);
						ArrayList chain = BossWeapon.collectChain(w);
						for (Iterator iter = chain.iterator(); iter.hasNext();) {
							prof.sell((BossWeapon) iter.next());
						}
						if (chain.size()>0)
							showWeaponStats( (BossWeapon) chain.get(chain.size()-1));
						else showWeaponStats(w);
						if (viewMode == 0) {
							for (int i=0;i<3;i++) populateWeapons(i);
						} else if (viewMode == 1) populateShips();
						adapter.notifyDataSetChanged();
						if (lastSelection>=0) {
							((HangarItem)listView.getItemAtPosition(lastSelection)).setOnBoard(true);
						}
					}
					
				});				
			}
			// Upgrade is offered only when nextUpgrade exists. Its button stays disabled while the
			// upgrade's targetId exceeds the current funds.
			final BossWeapon upgrade = BossWeapon.nextUpgrade(w);
			if (upgrade!=null) {
				((Button)findViewById(R.id.hangar_upgrade)).setText(getString(R.string.upgrade)+"\n($"+upgrade.targetId+")");
				if (upgrade.targetId<=prof.getMoney()) {
					((Button)findViewById(R.id.hangar_upgrade)).setEnabled(true);
					((Button)findViewById(R.id.hangar_upgrade)).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Buys and equips the upgrade, then shows the stats of nextUpgrade(w)
							// and rebuilds the rows so the new tier replaces the old one.
							prof.buyWeapon(upgrade);
							prof.equip(upgrade);
							showWeaponStats(BossWeapon.nextUpgrade(w));
							if (viewMode == 0) {
								for (int i=0;i<3;i++) populateWeapons(i);
							} else if (viewMode == 1) populateShips();
							adapter.notifyDataSetChanged();
							if (lastSelection>=0) {
								((HangarItem)listView.getItemAtPosition(lastSelection)).setOnBoard(true);
							}
						}
					});
				} else ((Button)findViewById(R.id.hangar_upgrade)).setEnabled(false);
			} else {
				((Button)findViewById(R.id.hangar_upgrade)).setText(getString(R.string.upgrade));
				((Button)findViewById(R.id.hangar_upgrade)).setEnabled(false);				
			}
		} else {
			((Button)findViewById(R.id.hangar_downgrade)).setText("Sell");
			((Button)findViewById(R.id.hangar_downgrade)).setEnabled(false);
			((Button)findViewById(R.id.hangar_upgrade)).setText("Buy\n($"+w.targetId+")");
			// Buying requires targetId to fit the funds, and a bought weapon is equipped at once.
			if (w.targetId<=prof.getMoney()) {
				((Button)findViewById(R.id.hangar_upgrade)).setEnabled(true);
				((Button)findViewById(R.id.hangar_upgrade)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						prof.buyWeapon(w);
						prof.equip(w);
						showWeaponStats(w);
						if (viewMode == 0) {
							for (int i=0;i<3;i++) populateWeapons(i);
						} else if (viewMode == 1) populateShips();
						adapter.notifyDataSetChanged();
						if (lastSelection>=0) {
							((HangarItem)listView.getItemAtPosition(lastSelection)).setOnBoard(true);
						}
					}
				});
			} else ((Button)findViewById(R.id.hangar_upgrade)).setEnabled(false);
		}
	}

	/**
	 * Linear search of allWeapons for the first weapon with the given class type. Returns null
	 * when none matches or before loadAllWeapons has run. Static, so unlockUpTo and onCreate can
	 * use it.
	 */
	@SuppressWarnings("unchecked")
	public static BossWeapon findWeaponByType(int type) {
		if (allWeapons!=null)
			for (Iterator iter = allWeapons.iterator(); iter.hasNext();) {
				BossWeapon weapon = (BossWeapon) iter.next();
				if (weapon._classType == type) return weapon;
			}
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		// Outside qmMode a HangarRunnable is started on a new thread, so onPause does not wait for
		// it, and a toast is shown. qmMode sessions skip both.
		if (!qmMode) {
			new Thread(new HangarRunnable(this)).start();

			MenuActivity.showToast(this, "游戏保存");
		}
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		// In qmMode this brings back the profile backed up in onCreate, unless Go cleared
		// restoreOnExit to hand the qm profile to the stage.
		if (qmMode && restoreOnExit) SaveManager.restoreBackup();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key written here must match the one read back in onRestoreInstanceState.
		outState.putBoolean("_keepStuff", keepStuff);
		outState.putBoolean("_qmMode", qmMode);
		outState.putBoolean("_restoreOnExit", restoreOnExit);		
		outState.putBoolean("survival", survival);		
		outState.putInt("_currentLevel", level);
		outState.putInt("_lastSelection", lastSelection);
		outState.putFloat("_upgradeBtnSize", upgradeBtnSize);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The platform calls this after onStart, so these values replace what onCreate read from
		// the intent. The profile setup and list building in onCreate have already run with the
		// earlier values.
		keepStuff = savedInstanceState.getBoolean("_keepStuff");
		qmMode = savedInstanceState.getBoolean("_qmMode");
		restoreOnExit = savedInstanceState.getBoolean("_restoreOnExit");
		level = savedInstanceState.getInt("_currentLevel");
		lastSelection = savedInstanceState.getInt("_lastSelection");
		survival = savedInstanceState.getBoolean("survival");		
		upgradeBtnSize = savedInstanceState.getFloat("_upgradeBtnSize");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with disconnectController in onStop. This activity is passed because it
		// implements the button, joystick and status listener interfaces.
		ControllerInput.connectController(this);
	}
	
	@Override
	protected void onStop() {
		ControllerInput.disconnectController(this);
		super.onStop();
	}
	
	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IJoystickListener#joystickMoved(com.zeemote.zc.event.JoystickEvent)
	 */
	@Override
	public void joystickMoved(JoystickEvent arg0) {}

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread. Used for controller toggles and deferred launches.
	 */
	private Handler handler = new Handler();

	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IButtonListener#buttonPressed(com.zeemote.zc.event.ButtonEvent)
	 */
	@Override
	public void buttonPressed(ButtonEvent e) {
		// Presses are ignored unless the controller setting checked here is on.
		if (Settings.zeemoteControl) {
			// controller game actions are mapped to d-pad, back and menu keys
			switch (e.getButtonGameAction()) {
			case 1: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					      KeyEvent.KEYCODE_DPAD_UP)
				);
				break;
			}
			case 2: {			
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					      KeyEvent.KEYCODE_DPAD_DOWN)
				);
				break;
			}
			case 3: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
						  KeyEvent.KEYCODE_DPAD_LEFT)
					);
				break;
			}
			case 4: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
						  KeyEvent.KEYCODE_DPAD_RIGHT)
				);
				break;
			}
			// Actions 5 and 6 both map to DPAD_CENTER, which activates the focused row or button.
			case 5:
			case 6: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
						  KeyEvent.KEYCODE_DPAD_CENTER)
				);
				break;
			}
			// On press, actions 7 and 9 post HangarToggleRunnable instead of sending a key, while
			// buttonReleased sends a MENU key-up for them.
			case 7:
			case 9:
			{
				handler.post(new HangarToggleRunnable(this));
				break;
			}
			// Action 8 is Back, which dispatchKey sends to the activity's own key handling.
			case 8: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN,
					      KeyEvent.KEYCODE_BACK)
				);			
				break;
			}
			} 
		}
	}

	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IButtonListener#buttonReleased(com.zeemote.zc.event.ButtonEvent)
	 */
	@Override
	public void buttonReleased(ButtonEvent e) {
		// Mirrors buttonPressed with ACTION_UP events, so each synthetic key-down gets its
		// release.
		if (Settings.zeemoteControl) {
			switch (e.getButtonGameAction()) {
			case 1: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_DPAD_UP)
				);
				break;
			}
			case 2: {			
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_DPAD_DOWN)
				);
				break;
			}
			case 3: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_DPAD_LEFT)
				);
				break;
			}
			case 4: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_DPAD_RIGHT)
				);
				break;
			}
			case 5:
			case 6: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
						  KeyEvent.KEYCODE_DPAD_CENTER)
				);
				break;
			}
			case 7:
			case 9:
			{
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_MENU)
				);	
				break;
			}
			case 8: {
				this.dispatchKey(new KeyEvent(KeyEvent.ACTION_UP,
					      KeyEvent.KEYCODE_BACK)
				);			
				break;
			}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IStatusListener#batteryUpdate(com.zeemote.zc.event.BatteryEvent)
	 */
	@Override
	public void batteryUpdate(BatteryEvent arg0) {}

	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IStatusListener#connected(com.zeemote.zc.event.ControllerEvent)
	 */
	@Override
	public void connected(ControllerEvent arg0) {}

	/* (non-Javadoc)
	 * @see com.zeemote.zc.event.IStatusListener#disconnected(com.zeemote.zc.event.DisconnectEvent)
	 */
	@Override
	public void disconnected(DisconnectEvent arg0) {}

    /**
     * Drops every synthetic key while AppOverkill.launching is set, which startActivity sets and
     * onResume clears. Back is passed to the Activity's default onKeyDown, onKeyUp or
     * onKeyMultiple according to the action, and every other key is handed to
     * AppOverkill.dispatchKey.
     */
    private void dispatchKey(KeyEvent keyEvent) {
    	if (AppOverkill.launching) return;
    	if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				super.onKeyDown(keyEvent.getKeyCode(), keyEvent);
			} else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				super.onKeyUp(keyEvent.getKeyCode(), keyEvent);
			} else if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
				super.onKeyMultiple(keyEvent.getKeyCode(), keyEvent.getRepeatCount(), keyEvent);
			}
    	} else AppOverkill.dispatchKey(keyEvent);
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		// Calls made through this override only set the launching flag and post
		// HangarIntentRunnable, so the actual start happens later on the handler. Meanwhile
		// controller keys are dropped.
		AppOverkill.launching = true;
		handler.post(new HangarIntentRunnable(this, intent));
	}

	/**
	 * Calls the platform startActivity directly, bypassing the deferred override above.
	 */
	void startActivityDirect(Intent intent) {
		super.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Clears the flag that startActivity set, so controller keys work again once this activity
		// is back in front.
		AppOverkill.launching = false;
		super.onResume();
	}
}
