/*
 * Runs the main menu as one screen whose header and four buttons are relabelled per page instead
 * of opening new screens. Page numbers live on a static stack. setState pushes a page only if it
 * differs from the top, refreshMenu paints the top page, and onBackPressed pops until page 1 and
 * then closes the activity. onClick reads the top page to decide each button's action. Page 3's
 * buttons pass a difficulty index to startGame, which creates a new profile. Two background images
 * drift back and forth, over a distance set by the screen's aspect ratio.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import app.core.LicenseHelper;
import com.sas.engine.util.DeviceProperty;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;

import game.SaveManager;

import java.util.Stack;

public class MainMenuNew extends MenuActivity implements View.OnClickListener,
		IButtonListener, IJoystickListener, IStatusListener {

	/**
	 * Static, so the page history outlives this activity instance; a recreated menu finds the old
	 * stack, and setState(1) pushes only when page 1 is not already on top.
	 */
	private static Stack stateStack = new Stack();
	/**
	 * Read from the launching intent's qmmode extra and kept across recreation through
	 * onSaveInstanceState. When true, picking a difficulty opens level selection instead of the
	 * briefing.
	 */
	private boolean qmMode;
	private ViewGroup menuRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Settings.loadPreferences(getSharedPreferences("OvkPrefs",
				MODE_PRIVATE));

		setContentView(R.layout.mainmenu);

		qmMode = false;
		if (getIntent().getExtras() != null) {
			qmMode = getIntent().getExtras().getBoolean("qmmode");
			getIntent().getExtras().clear();
		}

		((ImageView) findViewById(R.id.power)).setOnClickListener(this);

		((Button) findViewById(R.id.like)).setOnClickListener(this);
		((Button) findViewById(R.id.like))
				.setTypeface(((Button) findViewById(R.id.menu_btn_topleft))
						.getTypeface());

		((Button) findViewById(R.id.menu_btn_topleft)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_btn_btmleft)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_btn_topright)).setOnClickListener(this);
		((Button) findViewById(R.id.menu_btn_btmright)).setOnClickListener(this);

		menuRoot = (ViewGroup) findViewById(R.id.menu_root);

		setState(1);
		// The page kept on the stack is shown again, since setState only refreshes when it pushes.
		refreshMenu();
	}

	@Override
	protected void onStart() {
		// Drift is a fraction of each image's own width and shrinks on narrower screens: aspect
		// 1.8 keeps 0.22, 1.65 gives 0.18, 1.5 gives 0.14, and anything under 1.4 gives 0.08. Each
		// later test overrides the earlier one, so the thresholds must run from widest down.
		float d = 0.22f;
		if (DeviceProperty.mScreenAspect < 1.7f)
			d = 0.18f;
		if (DeviceProperty.mScreenAspect < 1.6f)
			d = 0.14f;
		if (DeviceProperty.mScreenAspect < 1.4f)
			d = 0.08f;
		// Sweeps from -d to +d over 30 seconds and back again forever; the far image below moves
		// the opposite way over 45 seconds, so the two slide past each other.
		TranslateAnimation asterCloseAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -d, Animation.RELATIVE_TO_SELF,
				d, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		asterCloseAnim.setRepeatCount(Animation.INFINITE);
		asterCloseAnim.setRepeatMode(Animation.REVERSE);
		asterCloseAnim.setDuration(30000);
		((ImageView) findViewById(R.id.menu_aster_close))
				.setAnimation(asterCloseAnim);
		((ImageView) findViewById(R.id.menu_aster_close))
				.post(new AsterCloseRunnable(asterCloseAnim));

		TranslateAnimation asterFarAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, d, Animation.RELATIVE_TO_SELF,
				-d, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		asterFarAnim.setRepeatCount(Animation.INFINITE);
		asterFarAnim.setRepeatMode(Animation.REVERSE);
		asterFarAnim.setDuration(45000);
		((ImageView) findViewById(R.id.menu_aster_far))
				.setAnimation(asterFarAnim);
		((ImageView) findViewById(R.id.menu_aster_far))
				.post(new AsterFarRunnable(asterFarAnim));

		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Peeking needs a non-empty stack, which onCreate ensures by calling setState(1) first.
		if (((Integer) stateStack.peek()).intValue() > 1) {
			stateStack.pop();
			refreshMenu();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Devices before Eclair do not call onBackPressed themselves
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& DeviceProperty.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The same page is never pushed twice in a row, so repeated taps add no duplicate entries and
	 * Back needs one press per page.
	 */
	public void setState(int newState) {
		if (stateStack.isEmpty()
				|| newState != ((Integer) stateStack.peek()).intValue()) {
			stateStack.push(new Integer(newState));
			refreshMenu();
		}
	}

	/**
	 * Only relabels views and installs a new layout animation; a page number outside 1..3 leaves
	 * the labels as they were.
	 */
	private void refreshMenu() {
		switch (((Integer) stateStack.peek()).intValue()) {
		case 1:
			findViewById(R.id.like).setVisibility(View.VISIBLE);

			((ImageView) findViewById(R.id.menu_header))
					.setImageResource(R.drawable.headline_title);
			((Button) findViewById(R.id.menu_btn_topleft)).setText(R.string.play);
			((Button) findViewById(R.id.menu_btn_topright)).setText(R.string.settings);
			((Button) findViewById(R.id.menu_btn_btmleft)).setText(R.string.scores);
			((Button) findViewById(R.id.menu_btn_btmright)).setText(R.string.help);
			break;
		case 2:
			findViewById(R.id.like).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.menu_header))
					.setImageResource(R.drawable.headline_play);
			((Button) findViewById(R.id.menu_btn_topleft)).setText(R.string.newgame);
			((Button) findViewById(R.id.menu_btn_topright)).setText(R.string.loadgame);
			((Button) findViewById(R.id.menu_btn_btmleft)).setText(R.string.quickm);
			((Button) findViewById(R.id.menu_btn_btmright)).setText(R.string.survival);
			break;
		case 3:
			findViewById(R.id.like).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.menu_header))
					.setImageResource(R.drawable.headline_new);
			((Button) findViewById(R.id.menu_btn_topleft)).setText(R.string.easy);
			((Button) findViewById(R.id.menu_btn_topright)).setText(R.string.hard);
			((Button) findViewById(R.id.menu_btn_btmleft)).setText(R.string.normal);
			((Button) findViewById(R.id.menu_btn_btmright)).setText(R.string.extreme);
			break;
		}

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(700);
		set.addAnimation(animation);

		// Each child of the menu root fades in over 700 ms, and each starts a quarter of that
		// duration (175 ms) after the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		menuRoot.setLayoutAnimation(controller);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.power) {
			finish();
		} else if (v.getId() == R.id.like) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://social.example/pages/game"));
			startActivity(i);
		} else {
			if (LicenseHelper.instance != null
					&& LicenseHelper.instance.licensed) {
				startActivity(new Intent(this, DummyActivity.class));
				finish();
			} else {
				// The same button does different things depending on the page on top of the stack.
				switch (((Integer) stateStack.peek()).intValue()) {
				case 1:
					switch (v.getId()) {
					case R.id.menu_btn_topleft:
						setState(2);
						break;
					case R.id.menu_btn_topright:
						startActivity(new Intent(this, Settings.class));
						break;
					case R.id.menu_btn_btmleft:
						startActivity(new Intent(this,
								EntryScreenActivity.class));
						break;
					case R.id.menu_btn_btmright:
						startActivity(new Intent(this, Help.class));
						break;
					}
					break;
				case 2:
					switch (v.getId()) {
					case R.id.menu_btn_topleft:
						setState(3);
						break;
					case R.id.menu_btn_topright: {
						Hangar.loadAllWeapons();
						startActivity(new Intent(this, LoadGame.class));
					}
						break;
					// Quick mission keeps an existing profile and sets level 1 only on a freshly
					// created one; survival, below, always sets level 1.
					case R.id.menu_btn_btmleft: {
						Hangar.loadAllWeapons();
						if (SaveManager.getCurrentProfile() == null) {
							SaveManager.createProfile(this);
							SaveManager.setLevel(1);
						}
						Intent intent = new Intent(this, LevelSelection.class);
						intent.putExtra("mode", 1);
						startActivity(intent);
					}
						break;
					case R.id.menu_btn_btmright: {
						Hangar.loadAllWeapons();
						if (SaveManager.getCurrentProfile() == null) {
							SaveManager.createProfile(this);
						}
						SaveManager.setLevel(1);
						startActivity(new Intent(this, SurvivalSelection.class));
					}
						break;
					}
					break;
				case 3:
					switch (v.getId()) {
					// The difficulty index follows page 3's labels: easy 0, normal 1, hard 2,
					// extreme 3. This matches the order of LoadGame's four difficulty names.
					case R.id.menu_btn_topleft:
						startGame(0);
						break;
					case R.id.menu_btn_btmleft:
						startGame(1);
						break;
					case R.id.menu_btn_topright:
						startGame(2);
						break;
					case R.id.menu_btn_btmright:
						startGame(3);
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Always creates a fresh profile, unlike the quick mission and survival paths, which reuse an
	 * existing one.
	 */
	private void startGame(int level) {
		SaveManager.createProfile(this);
		SaveManager.setLevel(level);
		if (qmMode) {
			startActivity(new Intent(this, LevelSelection.class));
		} else {
			startActivity(new Intent(this, Briefing2.class));
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("_qmMode", qmMode);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		qmMode = savedInstanceState.getBoolean("_qmMode");
	}

	@Override
	public void onResume() {
		// Runs before super.onResume() each time the menu comes back to the front.
		SaveManager.restoreBackup();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Writes to the same OvkPrefs store that onCreate loads settings from.
		Settings.saveVersion(getSharedPreferences("OvkPrefs", MODE_PRIVATE),
				this);
		super.onDestroy();
	}

	@Override
	protected final void handleControllerKey(KeyEvent event) {
		// Controller keys are dropped while the app-wide input lock is set. Back is posted to the
		// handler to run later, and other keys go to AppOverkill.dispatchKey unless the activity
		// is finishing.
		if (AppOverkill.inputLocked)
			return;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handler.post(new KeyEventRunnable(this, event));
		} else if (!isFinishing()) {
			AppOverkill.dispatchKey(event);
		}
	}
}
