/*
 * Drives the in-game HUD from up to 16 sprite slots, a score label and a fade-out hidden flag.
 * addSprite places each sprite by its slot number. Button slots 2–4 also get a padded touch
 * hotspot and a black cooldown overlay in slots 7–9 on engine layer 11. Per-frame methods resize
 * the health and charge bars and the overlays, and drive the two timed-item indicators. The
 * constructor sets the static instance and the text paint. loadLabels must run before updateLabels
 * or drawLabels, because it creates the score display.
 */
package app.hud;

import game.SaveManager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bellefen.overkill.Overkill;
import com.bellefen.overkill.Settings;
import com.sas.engine.Engine;
import com.sas.engine.Hotspot;
import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.entities.Sprite;
import com.sas.engine.hud.Hud;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.NumericSprite;

import javax.microedition.khronos.opengles.GL10;

public final class GameHud extends Hud {

	private Sprite[] hudSprites = new Sprite[16];
	private Paint textPaint = new Paint();
	private boolean hidden;
	private NumericSprite scoreDisplay;
	private static GameHud instance;
	
	/*
	 * 0-1 = bars sized in updateSprites
	 * 2-4 = buttons with hotspots
	 * 5 = bottom-left sprite
	 * 6 = top-left sprite
	 * 7-9 = cooldown overlays for 2-4
	 * 10-11 = timed item indicators
	 */
	
	public GameHud(Context context)
	{
		instance = this;
		// Text size scales 22 px per 320 px of screen height, so a 640 px tall screen gets 44 px
		// text.
		textPaint.setTextSize(((22*DeviceProperty.mScreenHeight/320)));
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/digital.TTF"));
		textPaint.setARGB(255, 220, 180, 90);
	}
	
	public static GameHud getInstance()
	{
		return instance;
	}
	
	protected final void loadLabels(GL10 gl)
	{
		if(Settings.fpsEnabled)
			super.loadLabels(gl);
		
		// On a repeat call the existing display is shut down and reinitialised on the new GL
		// handle. The first call creates it with at least 6 digits.
		if(scoreDisplay != null)
			scoreDisplay.shutdown(gl);
		else
		{
			scoreDisplay = new NumericSprite();
			scoreDisplay.mMinDigits = 6;
		}
		scoreDisplay.initialize(gl, textPaint);
	}
	
	public final void updateLabels()
	{
		if(Settings.fpsEnabled)
			super.updateLabels();
		
		// The number shown is the saved cash value, refreshed every time labels update.
		scoreDisplay.setValue(SaveManager.getCash());
	}
	
	protected final void drawLabels(GL10 gl, float screenWidth, float screenHeight)
	{
		if(Settings.fpsEnabled)
			super.drawLabels(gl, screenWidth, screenHeight);
		
		if(!hidden)
		{
			// Offsets scale from a 480x320 reference screen; on an 800 px wide screen, for
			// example, x is 800*55/480 = 91.
			scoreDisplay.draw(gl, DeviceProperty.mScreenWidth*55/480, screenHeight - DeviceProperty.mScreenHeight*19/320, screenWidth, screenHeight);
		}
	}
	
	public final void addSprite(Sprite sprite, int layerId)
	{
		// layerId must be within 0–15. Slots 2–4 also overwrite slots 7–9 with new overlay
		// sprites.
		hudSprites[layerId] = sprite;
		hudSprites[layerId]._noShakeEffects = true;
		switch(layerId)
		{
			case 0:
				hudSprites[layerId].setAlpha(0.65f);
				hudSprites[layerId]._x = 17;
				// Both bars are stretched 2.2x vertically. Their y centres them 32 units above the
				// bottom of the fixed-height play area.
				hudSprites[layerId].setScale(hudSprites[layerId].getScaleX(), hudSprites[layerId].getScaleY()*2.2f);
				hudSprites[layerId]._y = Engine._fixedHeight - 32 - (hudSprites[layerId].getHeight()/2);
				break;
			case 1:
				hudSprites[layerId].setAlpha(0.5f);
				hudSprites[layerId]._x = 17;
				hudSprites[layerId].setScale(hudSprites[layerId].getScaleX(), hudSprites[layerId].getScaleY()*2.2f);
				hudSprites[layerId]._y = Engine._fixedHeight - 32 - (hudSprites[layerId].getHeight()/2);
				break;
			case 2:
				hudSprites[layerId]._x = Engine._fixedWidth-(hudSprites[layerId].getWidth()/2)-118;
				hudSprites[layerId]._y = Engine._fixedHeight - 12 - (hudSprites[layerId].getHeight()) + 0;
				// The hotspot reaches 5 units left and 10 up, and is 10 wider and 15 taller than
				// the button. It carries layerId so a touch identifies which button was hit.
				Engine.getInstance().addHotspot(new Hotspot(hudSprites[layerId]._x-5, hudSprites[layerId]._y-10, hudSprites[layerId].getWidth() + 10, hudSprites[layerId].getHeight() + 15, layerId));
				// The overlay starts from the button's texture, then drops it and is tinted black
				// at 0.75 alpha. It sits 4 units lower at the same scale, and its _scaleY is later
				// driven by updateWeaponCooldowns.
				hudSprites[7] = new Sprite(hudSprites[layerId]._texture);
				hudSprites[7]._texture = null;
				hudSprites[7].setColor(0, 0, 0, 0.75f);
				hudSprites[7]._x = hudSprites[layerId]._x;
				hudSprites[7]._y = hudSprites[layerId]._y + 4;
				hudSprites[7].setScale(hudSprites[layerId]._scaleX, hudSprites[layerId]._scaleY);
				Engine.getInstance().addSprite(hudSprites[7], 11);
				break;
			case 3:
				hudSprites[layerId]._x = Engine._fixedWidth-(hudSprites[layerId].getWidth()/2)-40;
				hudSprites[layerId]._y = Engine._fixedHeight - 12 - (hudSprites[layerId].getHeight()) + 0;
				Engine.getInstance().addHotspot(new Hotspot(hudSprites[layerId]._x-5, hudSprites[layerId]._y-10, hudSprites[layerId].getWidth() + 10, hudSprites[layerId].getHeight() + 15, layerId));
				hudSprites[8] = new Sprite(hudSprites[layerId]._texture);
				hudSprites[8]._texture = null;
				hudSprites[8].setColor(0, 0, 0, 0.75f);
				hudSprites[8]._x = hudSprites[layerId]._x;
				hudSprites[8]._y = hudSprites[layerId]._y + 4;
				hudSprites[8].setScale(hudSprites[layerId]._scaleX, hudSprites[layerId]._scaleY);
				Engine.getInstance().addSprite(hudSprites[8], 11);
				break;
			case 4:
				hudSprites[layerId]._x = Engine._fixedWidth-(hudSprites[layerId].getWidth()/2)-194;
				hudSprites[layerId]._y = Engine._fixedHeight - 12 - (hudSprites[layerId].getHeight()) + 0;
				Engine.getInstance().addHotspot(new Hotspot(hudSprites[layerId]._x-5, hudSprites[layerId]._y-10, hudSprites[layerId].getWidth() + 10, hudSprites[layerId].getHeight() + 15, layerId));
				hudSprites[9] = new Sprite(hudSprites[layerId]._texture);
				hudSprites[9]._texture = null;
				hudSprites[9].setColor(0, 0, 0, 0.75f);
				hudSprites[9]._x = hudSprites[layerId]._x;
				hudSprites[9]._y = hudSprites[layerId]._y + 4;
				// Unlike the weapon overlays, the special overlay starts almost flat;
				// updateSpecialCooldown sets its height from the remaining cooldown.
				hudSprites[9].setScale(hudSprites[layerId]._scaleX, 0.01f);
				Engine.getInstance().addSprite(hudSprites[9], 11);
				break;
			case 5:
				hudSprites[layerId]._x = 0;
				hudSprites[layerId]._y = Engine._fixedHeight-hudSprites[layerId].getHeight()+0;
				break;
			case 6:
				hudSprites[layerId]._x = 0;
				hudSprites[layerId]._y = 0;
				break;
			case 10:
				// The two timed-item indicators sit top-right, slot 11 one sprite width further
				// left than slot 10. Both stay hidden until updateTimedItem shows them.
				hudSprites[layerId]._x = Engine._fixedWidth-hudSprites[layerId].getWidth()-5;
				hudSprites[layerId]._y = 0;
				hudSprites[layerId].setVisible(false);
				break;
			case 11:
				hudSprites[layerId]._x = Engine._fixedWidth-hudSprites[layerId].getWidth()*2-10;
				hudSprites[layerId]._y = 0;
				hudSprites[layerId].setVisible(false);
				break;
			default:
				break;
		}
		
		// The base Hud registers the sprite too, after this class has positioned it.
		super.addSprite(sprite, layerId);
	}
	
	public final void hide()
	{
		// Setting hidden also stops drawLabels drawing the score; every filled slot fades over 500
		// ms.
		hidden = true;
		for(int i = 0; i < hudSprites.length; i++)
		{
			if(hudSprites[i] != null)
				hudSprites[i].fadeOut(500);
		}
	}
	
	public final void show()
	{
		// Unlike hide, sprites reappear at once with no fade.
		hidden = false;
		for(int i = 0; i < hudSprites.length; i++)
		{
			if(hudSprites[i] != null)
				hudSprites[i].setVisible(true);
		}
	}
	
	protected final void updateSprites()
	{
		if(hudSprites[0] != null)
		{
			// Health bar width is health*204/maxHealth, so 50 of 100 health gives 102.
			hudSprites[0]._width = Overkill.getInstance().getHealth()*204/Overkill.getInstance().getMaxHealth();
			if(Overkill.getInstance().getHealth() <= 0) { hudSprites[0].setVisible(false); }
		}
		if(hudSprites[1] != null)
		{
			// Charge bar width is 204 times the charge ratio; the bar is hidden whenever the ratio
			// is 0.
			hudSprites[1]._width = 204f * Overkill.getInstance().getChargeRatio();
			hudSprites[1].setVisible(Overkill.getInstance().getChargeRatio() > 0);
		}
	}
	
	public final void animate(int layerId)
	{
		// Only the two bars (slots 0 and 1) can be animated; other ids are ignored.
		switch(layerId)
		{
			case 0:
			case 1:
				if(hudSprites[layerId] != null)
					hudSprites[layerId].animate(1, 8, 30, 3, true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * weapons[1] drives button 2 and overlay 7, and weapons[2] drives button 3 and overlay 8, so
	 * the array needs at least three entries.
	 */
	public final void updateWeaponCooldowns(AbstractWeapon[] weapons)
	{
		if(hudSprites[2] != null)
		{
			if(weapons[1] != null && weapons[1].isReady())
				hudSprites[2].setARGB(1f, 1f, 1f, 1f);
			else
			{
				 // Overlay height is the remaining cooldown over cooldown*multiplier, clamped to
				 // 0–1. For example, 500 ms left of 1000 ms at multiplier 1 gives 0.5. A null
				 // weapon leaves the button dimmed.
				 if(weapons[1] != null && hudSprites[7] != null) hudSprites[7]._scaleY = Math.max(0, Math.min(1, ((weapons[1]._nextShotTime - Engine._time) / (weapons[1]._cooldown * weapons[1]._cooldownMulti))));
				 hudSprites[2].setARGB(0.7f, 0.7f, 0.7f, 0.75f);
			}
		}
		if(hudSprites[3] != null)
		{
			if(weapons[2] != null && weapons[2].isReady())
				hudSprites[3].setARGB(1f, 1f, 1f, 1f);
			else
			{
				if(weapons[2] != null && hudSprites[8] != null) hudSprites[8]._scaleY = Math.max(0, Math.min(1, ((weapons[2]._nextShotTime - Engine._time) / (weapons[2]._cooldown * weapons[2]._cooldownMulti))));
				hudSprites[3].setARGB(0.7f, 0.7f, 0.7f, 0.75f);
			}
		}
	}
	
	public final void updateSpecialCooldown(boolean ready, long cooldownEnd)
	{
		if(hudSprites[4] != null)
		{
			if(!ready)
			{
				// The special cooldown is a fixed 25000 ms, so 5000 ms remaining gives an overlay
				// scale of 0.2.
				if(hudSprites[9] != null) hudSprites[9]._scaleY = Math.max(0, Math.min(1, ((cooldownEnd - Engine._time) / 25000f)));
				hudSprites[4].setARGB(0.7f, 0.7f, 0.7f, 0.75f);
			}
			else
				hudSprites[4].setARGB(1f, 1f, 1f, 1f);
		}
	}
	
	/**
	 * id 0 or 1 selects indicator slot 10 or 11.
	 */
	public final void updateTimedItem(int id, long endTime)
	{
		if(hudSprites[id + 10] != null)
		{
			// Once endTime has passed, the indicator is hidden, and only if it is still visible.
			if(Engine._time >= endTime)
			{
				if(hudSprites[id + 10].isVisible())
					hudSprites[id + 10].setVisible(false);
			}
			else
			{
				// blink during the last three seconds
				if(endTime - Engine._time < 3000)
					hudSprites[id + 10].setAlpha(((endTime - Engine._time) % 600) < 300 ? 150 : 0);
				else if(endTime - Engine._time < 14500)
				{	
					// Between 3 s and 14.5 s remaining, the indicator is shown and animated over
					// frames 1–5. With more time left it is left untouched.
					hudSprites[id + 10].setVisible(true);
					hudSprites[id + 10].animate(1, 5, 80f);
				}
			}
		}
	}
	
	public final void hideSprite(int layerId)
	{
		// Empty slots are ignored; layerId is not range-checked.
		if(hudSprites[layerId] != null)
			hudSprites[layerId].setVisible(false);
	}
	
	public final void showSprite(int layerId)
	{
		if(hudSprites[layerId] != null)
			hudSprites[layerId].setVisible(true);
	}
}
