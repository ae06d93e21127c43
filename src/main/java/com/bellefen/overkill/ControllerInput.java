/*
 * Turns trackball, key, tilt and touch input into sprite velocity, and keeps one shared external
 * controller connection for activities. Input handlers set a per-axis target in velocityTarget and
 * call stepAxis. stepAxis limits how far velocity may change since that axis last stepped, clamps
 * it to the speed cap and writes it to the sprite. Each call to update stops an axis once its
 * release deadline passes, keeps pushing an axis whose key has gone quiet, and damps velocity when
 * idle. setSprite must come before the handlers, as every handler except onTrackballEvent uses the
 * sprite without a null check.
 */
package com.bellefen.overkill;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sas.engine.Accelerometer;
import com.sas.engine.Engine;
import com.sas.engine.entities.Sprite;
import com.zeemote.zc.Controller;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.ui.android.ControllerAndroidUi;
import com.zeemote.zc.util.JoystickToButtonAdapter;

import java.util.ArrayList;

public final class ControllerInput
{
	/**
	 * One controller per process. Its UI is bound to whichever activity connected last.
	 */
	private static Controller controller;
	private static ControllerAndroidUi controllerUi;
	private static JoystickToButtonAdapter joystickAdapter;
	private static ArrayList boundActivities;
	/**
	 * Each cap and acceleration is derived from the line above, so their order matters: x cap 340
	 * * 1.2 = 408, y key acceleration 340 * 5 = 1700 and x key acceleration 408 * 5 = 2040, in
	 * units per second.
	 */
	private float				maxSpeedY = 340;
	private float				maxSpeedX = maxSpeedY * 1.2f;
	private float				keyAccelY = maxSpeedY * 5;
	private float				keyAccelX = maxSpeedX * 5;
	private float				trackballAccelY = 100;
	private float				trackballAccelX = 100;
	/**
	 * Every two-slot array here is indexed by axis, 0 for x and 1 for y, as stepAxis expects.
	 */
	private float[]				velocityTarget = { 0, 0 };
	private float[]				keyHeld = { 0, 0 };
	/**
	 * Seconds since the previous stepAxis call on that axis, used to scale the allowed change in
	 * velocity.
	 */
	private float[]				frameDelta = { 0, 0 };
	/**
	 * 0 means no stop is pending. A time stops the axis once update sees it has passed.
	 * Long.MAX_VALUE, set by the trackball, never passes, and because it is non-zero it also
	 * blocks update's repeated push.
	 */
	private long[]				releaseDeadline = { 0, 0 };
	private long[]				lastKeyTime = { 0, 0 };
	/**
	 * 0 means the axis has never stepped, which makes its first frameDelta 0.
	 */
	private long[]				lastUpdateTime = { 0, 0 };				
	private Sprite				sprite;
	private int					stopSpeedX;
	private int					stopSpeedY;
	private boolean				idle;
	/**
	 * Set by key and touch pushes. While true, applyTilt does nothing. A passed release deadline,
	 * cancelKeyControl or setSprite clears it.
	 */
	private boolean				keyActive;
	private int					leftKey;
	private int					rightKey;
	private int					upKey;
	private int					downKey;
	/**
	 * Damping waits 500 ms after this time. The trackball sets it to 0 so the wait is already
	 * over, and a touch sets it to now.
	 */
	private long				lastTouchTime;
	
	/**
	 * Set by setOrientation and read only by applyTilt, to scale and flip the x target.
	 */
	private float	rotation;
	private float	tiltX;
	private float	tiltY;	

	/**
	 * Below these stop speeds (x 30, y 20) damping snaps velocity to 0.
	 */
	public ControllerInput()
	{
		this.idle = false;
		this.stopSpeedY = 20;
		this.stopSpeedX = 30;
		this.keyActive = false;
	}

	/**
	 * Clearing keyActive lets tilt drive the new sprite straight away.
	 */
	public final void setSprite(Sprite sprite)
	{
		this.sprite = sprite;
		this.keyActive = false;
	}

	/**
	 * Acts only with touch control on, a sprite set, and an event whose size is 0 or pressure is
	 * 1. It stores the raw offsets in keyHeld. When controlTbEnabled is false, it adds
	 * trackballAccel * offset / 0.18 * sensitivity to the current velocity, capped at twice the
	 * speed cap in that direction. Example: sensitivity 1, x 0.18 and velocityX 0 give 100, under
	 * the 816 cap, so velocityX becomes 100.
	 */
	public final void onTrackballEvent(MotionEvent ev)
	{
		if ( (Settings.touchControl) && (this.sprite != null) && ( (ev.getSize() == 0) || (ev.getPressure() == 1) ) )
		{
			this.keyHeld[0] = ev.getX();
			this.keyHeld[1] = ev.getY();							
			
			if ( (Settings.controlTbEnabled == false) )
			{
				if (keyHeld[0] > 0)
				{
					this.velocityTarget[0] = sprite._velocityX + trackballAccelX * keyHeld[0] / 0.18f * Settings.sensitivity;						
					sprite._velocityX = Math.min(this.velocityTarget[0], maxSpeedX * 2); 
				}
				else if (keyHeld[0] < 0)
				{
					this.velocityTarget[0] = sprite._velocityX + trackballAccelX * keyHeld[0] / 0.18f * Settings.sensitivity;						
					sprite._velocityX = Math.max(this.velocityTarget[0], -maxSpeedX * 2); 
				}							
							
				if (keyHeld[1] > 0)
				{
					this.velocityTarget[1] = sprite._velocityY + trackballAccelY * keyHeld[1] / 0.18f * Settings.sensitivity;						
					sprite._velocityY = Math.min(this.velocityTarget[1], maxSpeedY * 2); 
				}
				else if (keyHeld[1] < 0)
				{
					this.velocityTarget[1] = sprite._velocityY + trackballAccelY * keyHeld[1] / 0.18f * Settings.sensitivity;						
					sprite._velocityY = Math.max(this.velocityTarget[1], -maxSpeedY * 2); 
				}
	
				// A last touch time of 0 makes damping's 500 ms wait already met.
				this.lastTouchTime = 0;
			}
			
			// These deadlines hold until a later onKeyUp on that axis, with keyHeld already 0,
			// replaces them with a 50 ms deadline.
			this.releaseDeadline[0] = Long.MAX_VALUE;
			this.releaseDeadline[1] = Long.MAX_VALUE;
		}
	}
	
	public final void onKeyDown(int keyCode)
	{
		// The letter keys are rebound on every press, so a layout change takes effect at the next
		// key. onKeyUp compares against whatever the last press chose.
		if (Settings.qwertyLayout == false)
		{
			this.upKey = KeyEvent.KEYCODE_W;
			this.downKey = KeyEvent.KEYCODE_S;
			this.leftKey = KeyEvent.KEYCODE_A;
			this.rightKey = KeyEvent.KEYCODE_D;
		}
		else
		{
			this.upKey = KeyEvent.KEYCODE_I;
			this.downKey = KeyEvent.KEYCODE_K;
			this.leftKey = KeyEvent.KEYCODE_J;
			this.rightKey = KeyEvent.KEYCODE_L;				
		}
		
		if ( (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == this.downKey) )
		{
			// Only onTrackballEvent sets keyHeld, so a held trackball value on this axis blocks key
			// acceleration. The press time is still recorded.
			if (keyHeld[1] == 0)
			{
				this.keyActive = true;
				// A key push target is key acceleration * 0.12 * sensitivity. At sensitivity 1
				// that is 204 for y and 244.8 for x, before stepAxis limits it.
				this.velocityTarget[1] = keyAccelY * 0.12f * Settings.sensitivity;
				stepAxis(1);
			}
			
			this.lastKeyTime[1] = Engine._time;
		}
		else if ( (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == this.upKey) )
		{
			if (keyHeld[1] == 0)
			{
				this.keyActive = true;
				this.velocityTarget[1] = -keyAccelY * 0.12f * Settings.sensitivity;
				stepAxis(1);
			}
			
			this.lastKeyTime[1] = Engine._time;
		}
		else if ( (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == this.leftKey) )
		{
			if (keyHeld[0] == 0)
			{
				this.keyActive = true;
				this.velocityTarget[0] = -keyAccelX * 0.12f * Settings.sensitivity;
				stepAxis(0);
			}
				
			this.lastKeyTime[0] = Engine._time;
		}
		else if ( (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == this.rightKey) )
		{
			if (keyHeld[0] == 0)
			{
				this.keyActive = true;
				this.velocityTarget[0] = keyAccelX * 0.12f * Settings.sensitivity;
				stepAxis(0);
			}
				
			this.lastKeyTime[0] = Engine._time;
		}
	}
	
	/**
	 * With touch control on and no trackball value held, a key release schedules a stop 50 ms
	 * later rather than zeroing velocity at once.
	 */
	public final void onKeyUp(int keyCode)
	{
		if ( (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
				|| (keyCode == KeyEvent.KEYCODE_DPAD_UP) 
				|| (keyCode == this.upKey) 
				|| (keyCode == this.downKey) )
		{
			if (Settings.touchControl)
			{
				if (keyHeld[1] == 0)
				{				
					this.releaseDeadline[1] = Engine._time + 50;
				}
			}
				
			keyHeld[1] = 0;								
		}
		else if ( (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
				|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
				|| (keyCode == this.leftKey) 
				|| (keyCode == this.rightKey) )
		{
			if (Settings.touchControl)
			{
				if (keyHeld[0] == 0)
				{				
					releaseDeadline[0] = Engine._time + 50;
				}
			}
				
			this.keyHeld[0] = 0;
		}
	}
	
	public final void update()
	{
		if (Settings.zeemoteControl)
		{
			// Nothing to do while the Zeemote controller is in use
		}
		else if (Settings.touchControl)
		{
			// In tilt mode, key logic runs only within 500 ms of the last key on either axis.
			// After that applyTilt alone drives the sprite.
			if ( (Settings.tiltControl) && (Engine._time - lastKeyTime[0] >= 500) && (Engine._time - lastKeyTime[1] >= 500) )
			{
				// Tilt control with no recent key input: nothing to do
			}
			else
			{
				// Assumed idle unless an axis branch below acts.
				this.idle = true;
					
				// The deadline has passed, so the axis stops hard. Clearing keyActive hands
				// control back to tilt.
				if ( (this.releaseDeadline[0] != 0) && (this.releaseDeadline[0] < Engine._time) )
				{
					this.idle = false;
					this.sprite._velocityX = 0;
					this.keyActive = false;
					this.releaseDeadline[0] = 0;
					this.velocityTarget[0] = 0;
				}
				else if ( (this.sprite._velocityX != 0) && (this.releaseDeadline[0] == 0) && (Engine._time - this.lastKeyTime[0] > 100) )
				{
					this.idle = false;
					this.velocityTarget[0] *= 1.5f;
					this.stepAxis(0);
				}
				
				if ( (this.releaseDeadline[1] != 0) && (this.releaseDeadline[1] < Engine._time) )
				{
					this.idle = false;
					this.sprite._velocityY = 0;
					this.keyActive = false;
					this.releaseDeadline[1] = 0;
					this.velocityTarget[1] = 0;
				}
				else if ( (this.sprite._velocityY != 0) && (this.releaseDeadline[1] == 0) && (Engine._time - this.lastKeyTime[1] > 100) )
				{
					this.idle = false;
					this.velocityTarget[1] *= 1.5f;
					this.stepAxis(1);
				}											
			
				// Dampen velocity if user is idle
				if ( (this.idle) && (Engine._time - this.lastTouchTime > 500) )
				{
					// Each idle update keeps 70% of the velocity. Example for x: 40 becomes 28,
					// which is under stopSpeedX 30, so it is zeroed.
					float deceleration = 0.7f;										
					
					this.sprite._velocityX *= deceleration;
					this.sprite._velocityY *= deceleration;
					
					if (Math.abs(this.sprite._velocityY) < this.stopSpeedY)
					{
						this.sprite._velocityY = 0;
					}
					if (Math.abs(this.sprite._velocityX) < this.stopSpeedX)
					{
						this.sprite._velocityX = 0;
					}
				}
			}
		}
	}

	/**
	 * frameDelta is the seconds since this axis last stepped, 0 on the first call and never
	 * negative. A target under the deadzone becomes 0. The change from the current velocity is
	 * then limited to keyAccel * frameDelta, and the result is clamped to the speed cap. Example:
	 * x, 50 ms since the last step, velocityX 0 and target 244.8 give a limit of 2040 * 0.05 =
	 * 102, so velocityX becomes 102. With frameDelta 0, a differing target is pulled back to the
	 * current velocity. The limited value is written back into velocityTarget, so later pushes
	 * build on it.
	 */
	private void stepAxis(int axis)
	{
		if (lastUpdateTime[axis] > 0)
		{
			this.frameDelta[axis] = Math.max(0, (Engine._time - this.lastUpdateTime[axis]) / 1000.0f);
		}
		else
		{
			this.frameDelta[axis] = 0;
		}
		
		this.lastUpdateTime[axis] = Engine._time;
		
		if (Math.abs(this.velocityTarget[axis]) < Settings.deadzone)
		{
			this.velocityTarget[axis] = 0;
		}
		
		if (axis == 0)
		{
			if (Math.abs(this.velocityTarget[0] - this.sprite._velocityX) > keyAccelX * frameDelta[axis])
			{
				if (this.velocityTarget[0] > this.sprite._velocityX)
				{
					this.velocityTarget[0] = sprite._velocityX + (keyAccelX * frameDelta[axis]);
				}
				else
				{
					this.velocityTarget[0] = sprite._velocityX - (keyAccelX * frameDelta[axis]);
				}
			}	
							
			if (velocityTarget[0] > maxSpeedX)
			{
				velocityTarget[0] = maxSpeedX;
			}
			else if (velocityTarget[0] < -maxSpeedX)
			{
				velocityTarget[0] = -maxSpeedX;
			}
								
			this.sprite._velocityX = this.velocityTarget[0];
		}
		else
		{
			if (Math.abs(this.velocityTarget[1] - sprite._velocityY) > keyAccelY * frameDelta[axis])
			{
				if (this.velocityTarget[1] > sprite._velocityY)
				{
					this.velocityTarget[1] = sprite._velocityY + (keyAccelY * frameDelta[axis]);
				}
				else
				{
					this.velocityTarget[1] = sprite._velocityY - (keyAccelY * frameDelta[axis]);
				}
			}	
							
			if (this.velocityTarget[1] > maxSpeedY)
			{
				this.velocityTarget[1] = maxSpeedY;
			}
			else if (velocityTarget[1] < -maxSpeedY)
			{
				this.velocityTarget[1] = -maxSpeedY;
			}
							
			this.sprite._velocityY = this.velocityTarget[1];
		}
	}
	
	/**
	 * The x target is ty * 100 * sensitivity * (1 + rotation / 45) / 2. Example: ty 1 and
	 * sensitivity 1 give 50 at rotation 0 and 100 at rotation 45. When Accelerometer.mInvert is
	 * set and tiltX, tiltY and ty all have the same sign, the x target flips. The y target is tx *
	 * 200 * sensitivity.
	 */
	public final void applyTilt(float tx, float ty)
	{
		// Update velocityTarget instead of setting velocity directly,
		// so that key pushes or touch input can cut in and override tilt.
		if (this.keyActive == false)
		{
			this.velocityTarget[0] = ty * 100 * Settings.sensitivity * (1 + (this.rotation / 45)) / 2;
				
			if ( (Accelerometer.mInvert) && (this.tiltY < 0) && (ty < 0) && (this.tiltX < 0) )
			{
				velocityTarget[0] *= -1;
			}
			else if ( (Accelerometer.mInvert) && (this.tiltY > 0) && (ty > 0) && (this.tiltX > 0) )
			{
				velocityTarget[0] *= -1;
			}
			
			this.velocityTarget[1] = tx * 200 * Settings.sensitivity;
				
			this.stepAxis(0);
			this.stepAxis(1);
		}
	}

	/**
	 * Writes velocity directly, so it bypasses stepAxis's limits, deadzone and caps.
	 */
	public final void setVelocity(float vx, float vy)
	{
		if ( (vx == 0) && (vy == 0) )
		{
			this.sprite._velocityY = 0;
			this.sprite._velocityX = 0;
		}
		else
		{
			this.sprite._velocityX = vx * Settings.sensitivity;
			this.sprite._velocityY = vy * Settings.sensitivity;
		}

	}
	
	public final void setOrientation(float tiltX, float tiltY, float correction)
	{
		// Java's % keeps the sign, so 135 gives 45 and -100 gives -10. The rotation used by
		// applyTilt stays between -90 and 90.
		this.rotation = correction % 90;
		this.tiltY = tiltY;
		this.tiltX = tiltX;	
	}
	
	/**
	 * Each axis pushes toward the touch point at key acceleration * 1.5 * sensitivity, which is
	 * 3060 for x and 2550 for y at sensitivity 1. The push is cut to a quarter when the touch is
	 * within the sprite's width (x) or half its height (y) of the centre, and to 0 within half the
	 * width or a quarter of the height. Recording the key and touch times keeps update from
	 * repushing for 100 ms and from damping for 500 ms.
	 */
	public final void applyTouchImpulse(int x, int y)
	{
		this.keyActive = true;
		this.velocityTarget[0] = ((x - this.sprite.getCenterX()) > 0) ? this.keyAccelX : -this.keyAccelX;
		this.velocityTarget[1] = ((y - this.sprite.getCenterY()) > 0) ? this.keyAccelY : -this.keyAccelY;
				
		this.velocityTarget[0] *= 1.5f;
		this.velocityTarget[1] *= 1.5f;
		this.velocityTarget[0] *= Settings.sensitivity;
		this.velocityTarget[1] *= Settings.sensitivity;
				
		if (Math.abs(x - this.sprite.getCenterX()) < this.sprite.getWidth())
		{
			this.velocityTarget[0] /= 4;
		}
		if (Math.abs(x - this.sprite.getCenterX()) < this.sprite.getWidth() / 2.0f)
		{
			this.velocityTarget[0] = 0;
		}
		if (Math.abs(y - this.sprite.getCenterY()) < this.sprite.getHeight() / 2.0f)
		{
			this.velocityTarget[1] /= 4;
		}
		if (Math.abs(y - this.sprite.getCenterY()) < this.sprite.getHeight() / 4.0f)
		{
			this.velocityTarget[1] = 0;
		}
				
		this.lastKeyTime[0] = Engine._time;
		this.lastKeyTime[1] = Engine._time;
		this.lastTouchTime = Engine._time;

		this.stepAxis(0);
		this.stepAxis(1);
	}
	
	public final void cancelKeyControl()
	{
		// Only key or touch pushes under touch control are cancelled. Tilt-driven motion is left
		// alone.
		if ( (this.keyActive) && (Settings.touchControl) )
		{
			this.keyActive = false;
			this.sprite._velocityY = 0;
			this.sprite._velocityX = 0;
		}
	}

	/**
	 * Connects without opening the controller menu.
	 */
	public static void connectController(Activity activity)
	{
		connectController(activity, false);
	}

	/**
	 * Any exception from the casts or the listener removals is swallowed, so the activity is still
	 * dropped from boundActivities.
	 */
	public static void disconnectController(Activity activity)
	{
		if (boundActivities == null)
		{
			boundActivities = new ArrayList();
		}
		
		try
		{
			controller.removeStatusListener((IStatusListener)activity);
			controller.removeButtonListener((IButtonListener)activity);
			controller.removeJoystickListener((IJoystickListener)activity);
			joystickAdapter.removeButtonListener((IButtonListener)activity);
		}
		catch(Exception E)
		{
		}
		
		boundActivities.remove(activity);
	}
	
	/**
	 * Does nothing beyond creating the list unless controller input is on. The activity must
	 * implement the status, button and joystick listener interfaces, or the casts fail.
	 * boundActivities keeps an activity from being registered twice. Joystick events also go
	 * through joystickAdapter, which passes them on as button events to every bound activity. A
	 * new UI object is made on each call, and reconnect opens the controller menu.
	 */
	public static void connectController(Activity activity, boolean reconnect)
	{
		if (boundActivities == null)
		{
			boundActivities = new ArrayList();
		}

		if (Settings.zeemoteControl)
		{
			// Created once. Later activities reuse this controller; the UI is bound to the
			// activity that connects now.
			if (controller == null)
			{
				controller = new Controller(1);
				joystickAdapter = new JoystickToButtonAdapter();
				controller.addJoystickListener(joystickAdapter);
			}
			controllerUi = new ControllerAndroidUi(activity, controller);
			
			if (!controller.isConnected())
			{
				controllerUi.startConnectionProcess();
			}
			
			if (boundActivities.contains(activity) == false)
			{
				boundActivities.add(activity);

				controller.addStatusListener((IStatusListener)activity);
				controller.addButtonListener((IButtonListener)activity);
				controller.addJoystickListener((IJoystickListener)activity);
				joystickAdapter.addButtonListener((IButtonListener)activity);
			}
			
			if (reconnect == true)
			{
				controllerUi.showControllerMenu();
			}
		}			
	}
}
