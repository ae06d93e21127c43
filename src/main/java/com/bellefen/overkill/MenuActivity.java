/*
 * Shared behaviour for the game's menu screens. On creation it makes the window fullscreen without
 * a title, runs game initialization, loads a shared font once, and can redirect to DummyActivity
 * when a static flag is set. On resume it keeps the menu music going and starts any queued
 * pendingIntent. startActivity is deferred through a Handler and raises
 * AppOverkill.activityStarting, which onResume clears and which makes controller keys be ignored
 * in the meantime. Static helpers build styled toasts, short animations and the control-mode
 * chooser dialog, while controller button events become key events only while Zeemote control is
 * selected.
 */
package com.bellefen.overkill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sas.engine.sound.MusicPlayer;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.Utils;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import game.GameInitializer;

public class MenuActivity extends Activity implements IButtonListener, IJoystickListener, IStatusListener {
	/**
	 * An intent queued here is started by the next MenuActivity to resume and then cleared, so it
	 * is started at most once.
	 */
	protected static Intent pendingIntent = null;
	/**
	 * Loaded lazily from the assets and shared by all menu screens and toasts; whichever of
	 * onCreate or createToastView runs first creates it.
	 */
	public static Typeface font;

	/**
	 * When true, each newly created menu activity other than DummyActivity or Transition starts
	 * DummyActivity and finishes itself.
	 */
	public static boolean redirectToDummy = false;

	/**
	 * Created while the activity is constructed on the main thread, so posted launch tasks also
	 * run on the main thread.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Fullscreen is forced both by setting FLAG_FULLSCREEN and by clearing the flag that would
		// override it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Android requires requestFeature before any content view is set, so a subclass must set
		// its layout only after super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		GameInitializer.init(this);

		if(font == null) {
			font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/6809CHAR.TTF");
		}
		if(redirectToDummy) {
			// These class checks keep the redirect from looping: DummyActivity and Transition
			// still open normally while the flag is set.
			if(getClass() != DummyActivity.class && getClass() != Transition.class) {
				startActivity(new Intent(this, DummyActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onPause() {
		SoundManager.schedulePause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();	

		// Clears the flag raised by startActivity, so controller keys are handled again once this
		// screen is showing.
		AppOverkill.activityStarting = false;
		
		if(Settings.musicEnabled) {
			// The menu track is reloaded from the assets when nothing is playing or when another
			// file is loaded. For example, if getFilename returns a different .ogg, the track is
			// loaded and then resumed; otherwise only playback is resumed.
			if(MusicPlayer.isStopped() || !MusicPlayer.getFilename().contains("gameOst_128.ogg")) {
				SoundManager.playMusic(this, "audio/gameOst_128.ogg");
				SoundManager.resumeMusic();
			} else {
				SoundManager.resumeMusic();
			}
		}
		// startActivity is the deferred override, so the field is cleared right after the launch
		// task is posted, before the target actually starts.
		if(pendingIntent != null) {
			startActivity(pendingIntent);
			pendingIntent = null;
		}
	}

	public static View createToastView(Context context, String text) {
		// The layout is inflated with the application context, and its text view gets the shared
		// font, which is loaded here if no activity has loaded it yet.
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		if(font == null) {
			font = Typeface.createFromAsset(context.getAssets(), "fonts/6809CHAR.TTF");
		}
		textView.setTypeface(font);
		return view;
	}

	public static void showToast(Context context, String text) {
		Toast toast = new Toast(context);
		// Anchored to the bottom edge and raised 60 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 60);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(createToastView(context, text));
		toast.show();
	}

	/**
	 * Both fade helpers change the platform animation's duration to 500 ms, start it on the view,
	 * and return it so callers can attach listeners.
	 */
	public static Animation fadeIn(Activity activity, View view) {
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		animation.setDuration(500);
		view.startAnimation(animation);
		return animation;
	}

	public static Animation fadeOut(Activity activity, View view) {
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
		animation.setDuration(500);
		view.startAnimation(animation);
		return animation;
	}

	public static Animation startScaleAnimation(View view, float pivotX, float pivotY) {
		// X scale stays at 1 while Y grows from 0.1 to 1, so the view unfolds vertically around a
		// pivot given in pixels within the view.
		Animation animation = new ScaleAnimation(1f, 1f, 0.1f, 1f, pivotX, pivotY);
		animation.setDuration(500);
		view.startAnimation(animation);	
		
		return animation;
	}

	/**
	 * Builds the dialog where the player picks tilt, key or Zeemote control. The selected mode's
	 * button is disabled, the others are enabled, and a text below describes the selected mode.
	 * Play uses LaunchListener and the neutral button uses ConfirmLaunchListener, both with
	 * pendingIntent and finish; Cancel uses CancelClickListener.
	 */
	public static AlertDialog createControlDialog(final Activity activity, final Intent pendingIntent, final boolean finish) {

		ScrollView scroll = new ScrollView(activity);
		scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		scroll.setPadding(0, 0, 0, 0);

		LinearLayout customView = new LinearLayout(activity);
		customView.setPadding(0, 0, 0, 0);
		customView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setPadding(5, 0, 5, 0);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.TOP);

        final ImageButton tiltButton = new ImageButton(activity);

        final ImageButton keyButton = new ImageButton(activity);

        final ImageButton zeemoteButton = new ImageButton(activity);
        
        // A width of 0 with weight 1 splits the row equally among the added buttons; the height is
        // 100 converted by Utils.toDip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) Utils.toDip(100f));
        params.width = 0;
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        
        tiltButton.setLayoutParams(params);
        keyButton.setLayoutParams(params);
        zeemoteButton.setLayoutParams(params);
        
        tiltButton.setPadding(0, 0, 0, 0);
        keyButton.setPadding(0, 0, 0, 0);
        zeemoteButton.setPadding(0, 0, 0, 0);
        
        tiltButton.setImageResource(R.drawable.ctr_tilt);
        // A disabled button marks the selected control mode.
        tiltButton.setEnabled(!Settings.tiltControl);

        keyButton.setImageResource(R.drawable.ctr_hardw);
        keyButton.setEnabled(!Settings.touchControl);

        zeemoteButton.setImageResource(R.drawable.ctr_zeemote);
        zeemoteButton.setEnabled(!Settings.zeemoteControl);

        linearLayout.addView(tiltButton);
        linearLayout.addView(keyButton);
        
        // The Zeemote button is added to the row only from API level 5 (Eclair) up.
        if(DeviceProperty.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
        	linearLayout.addView(zeemoteButton);
        }

        customView.addView(linearLayout);

		final TextView descriptionView = new TextView(activity);
		// The description follows the disabled button. When neither tilt nor key is selected, the
		// Zeemote text is shown.
		if(!tiltButton.isEnabled()) {
			descriptionView.setText(R.string.control_tilt);
		} else if(!keyButton.isEnabled()) {
			descriptionView.setText(R.string.control_key);
        } else {
			descriptionView.setText(R.string.control_zeemote);
        }
		descriptionView.setTextSize(14);
		descriptionView.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
		descriptionView.setPadding(10, 0, 10, 0);
		descriptionView.setMinLines(4);

		customView.addView(descriptionView);

		// Clicking an enabled button selects its mode: one flag becomes true and the other two
		// false, the description changes, the other two buttons are enabled and the clicked one is
		// disabled.
		tiltButton.setOnClickListener(new OnClickListener() {

			private TextView statusText = descriptionView;
			private ImageButton firstOtherButton = keyButton;
			private ImageButton secondOtherButton = zeemoteButton;

			@Override
			public final void onClick(View view) {
				boolean enabled = view.isEnabled();
				if(enabled) {
					Settings.tiltControl = enabled;
					Settings.touchControl = !enabled;
					Settings.zeemoteControl = !enabled;
					if(enabled) {
						statusText.setText(R.string.control_tilt);
					}
					firstOtherButton.setEnabled(enabled);
					secondOtherButton.setEnabled(enabled);
					view.setEnabled(!enabled);
				}
			}
		});

		keyButton.setOnClickListener(new OnClickListener() {

			private TextView statusText = descriptionView;
			private ImageButton firstOtherButton = tiltButton;
			private ImageButton secondOtherButton = zeemoteButton;

			@Override
			public final void onClick(View view) {
				boolean enabled = view.isEnabled();
				// The key button's mode is stored in Settings.touchControl, the same flag that set
				// its enabled state above.
				Settings.tiltControl = !enabled;
				Settings.touchControl = enabled;
				Settings.zeemoteControl = !enabled;
				if(enabled) {
					statusText.setText(R.string.control_key);
				}
				firstOtherButton.setEnabled(enabled);
				secondOtherButton.setEnabled(enabled);
				view.setEnabled(!enabled);
			}
		});

		zeemoteButton.setOnClickListener(new OnClickListener() {

			private TextView statusText = descriptionView;
			private ImageButton firstOtherButton = tiltButton;
			private ImageButton secondOtherButton = keyButton;

			@Override
			public final void onClick(View view) {
				boolean enabled = view.isEnabled();
				if(enabled) {
					Settings.tiltControl = !enabled;
					Settings.touchControl = !enabled;
					Settings.zeemoteControl = enabled;
					if(enabled) {
						statusText.setText(R.string.control_zeemote);
					}
					firstOtherButton.setEnabled(enabled);
					secondOtherButton.setEnabled(enabled);
					view.setEnabled(!enabled);
				}
			}
		});

		// A 2-pixel opaque grey rule closes the content below the description.
		View view = new View(activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
		view.setBackgroundColor(0xff999999);

		customView.addView(view);
		scroll.addView(customView);

		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setView(scroll)
		.setTitle(R.string.ctr_choose)
		.setPositiveButton(R.string.play, new LaunchListener(activity,
				pendingIntent, finish))								
				.setNeutralButton(R.string.dontshow, new ConfirmLaunchListener(activity,
						pendingIntent, finish))
						.setNegativeButton(R.string.cancel, new CancelClickListener())
						.create();								

		// The dialog window is made fullscreen like the menu activities behind it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void joystickMoved(JoystickEvent evt) { }

	/**
	 * Controller game actions 1 to 4 map to the D-pad directions, 5 and 6 to centre, 7 and 9 to
	 * menu, and 8 to back; other actions are ignored. Each built event carries only an action and
	 * a key code.
	 */
	@Override
	public void buttonPressed(ButtonEvent evt) {
		if(Settings.zeemoteControl) {
			switch(evt.getButtonGameAction()) {
			case 1:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				break;
			case 2:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
				break;
			case 3:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
				break;
			case 4:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				break;
			case 5:
			case 6:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
				break;
			case 7:
			case 9:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				break;
			case 8:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				break;
			}
		}
	}

	@Override
	public void buttonReleased(ButtonEvent evt) {
		if(Settings.zeemoteControl) {
			// Uses the same mapping as buttonPressed but with ACTION_UP, so each mapped press gets
			// a matching release key.
			switch(evt.getButtonGameAction()) {
			case 1:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
				break;
			case 2:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
				break;
			case 3:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
				break;
			case 4:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
				break;
			case 5:
			case 6:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
				break;
			case 7:
			case 9:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
				break;
			case 8:
				handleControllerKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			}
		}			
	}

	@Override
	public void batteryUpdate(BatteryEvent evt) { }

	@Override
	public void connected(ControllerEvent evt) { }

	@Override
	public void disconnected(DisconnectEvent evt) { }

	@Override
	protected void onStart() {
		super.onStart();	
		// Transition instances never attach the controller, and the same checks in onStop and
		// onDestroy skip detaching them.
		if(!(this instanceof Transition)) {
			ControllerInput.connectController(this);
		}
	}	

	@Override
	protected void onStop() {
		if(!(this instanceof Transition)) {
			ControllerInput.disconnectController(this);	
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(!(this instanceof Transition)) {
			ControllerInput.disconnectController(this);
		}
		super.onDestroy();
	}

	protected void handleControllerKey(KeyEvent event) {
		// Keys are dropped while a deferred launch is pending. Back goes through the Activity
		// implementations via super, which skips any overrides in subclasses. Every other key goes
		// to AppOverkill.dispatchKey unless the activity is finishing.
		if(!AppOverkill.activityStarting) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					super.onKeyDown(event.getKeyCode(), event);
				} else if(event.getAction() == KeyEvent.ACTION_UP) {
					super.onKeyUp(event.getKeyCode(), event);
				} else if(event.getAction() == KeyEvent.ACTION_MULTIPLE) {
					super.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
				}
			} else {
				if(!isFinishing()) {
					AppOverkill.dispatchKey(event);
				}
			}
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		// Every start from a menu screen, including pendingIntent and the dummy redirect, comes
		// through here. It posts a MenuLaunchTask for this activity and intent, so the launch
		// happens only after the current callback returns.
		AppOverkill.activityStarting = true;
		// the actual start is deferred to the next message loop pass
		handler.post(new MenuLaunchTask(this, intent));
	}

	/** Starts the activity right away; calling the override above would post again forever. */
	void startActivityDirect(Intent intent) {
		super.startActivity(intent);
	}
}
