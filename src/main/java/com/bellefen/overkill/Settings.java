/*
 * Keeps the game's options in static fields and edits them through a preference screen. onCreate
 * fills the statics from the OvkPrefs store with loadPreferences, then bindPreferences copies them
 * into the widgets. While the activity is resumed, onSharedPreferenceChanged copies each widget
 * change back into the statics and runs side effects such as warning dialogs, stopping music, a
 * test vibration, SaveManager difficulty changes and controller connection. onDestroy writes the
 * statics back to OvkPrefs with savePreferences. In Zeemote mode controller buttons become key
 * events, and startActivity is deferred through a Handler with AppOverkill.launching set until the
 * next onResume, so keys are not dispatched in between.
 */
package com.bellefen.overkill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sas.engine.Engine;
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

import game.SaveManager;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        IButtonListener, IJoystickListener, IStatusListener {

    /**
     * Sound and the second music track default on only for high-end devices without the
     * sound-sensor flag. The same expression recurs in resetDefaults, loadPreferences and the
     * sound and music2 handlers, so a change to this default must be made in each.
     */
    public static boolean soundEnabled = !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd;
    public static boolean musicEnabled = true;
    public static boolean music2Enabled = !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd;
    public static boolean vibroEnabled = false;
    public static boolean texturesEnabled = DeviceProperty.mHighEnd;

    /**
     * Tilt, touch and Zeemote form one choice stored as cmethod 0, 1 or 2. bindPreferences and
     * savePreferences test them in that order, so tilt wins if more than one is true.
     */
    public static boolean tiltControl = true;
    public static boolean touchControl = false;
    public static boolean hdEnabled = DeviceProperty.mHighEnd;
    public static boolean use32bit = false;
    public static boolean cacheEnabled = false;

    public static boolean controlBack = false;
    public static boolean qwertyLayout = false;
    public static boolean fpsEnabled = false;
    public static boolean controlTbEnabled = false;
    /**
     * Has no initializer, so it is false until loadPreferences runs; there a missing key defaults
     * to true.
     */
    public static boolean hintEnabled;
    /**
     * Stays 0 until loadPreferences or resetDefaults gives it a value; both default it to 1.
     */
    public static float sensitivity;
    public static float deadzone;

    public static boolean zeemoteControl = false;

    /**
     * Set from the ingame extra. When true, pause and resume leave music alone, and a difficulty
     * change shows a score warning toast.
     */
    private boolean inGame;
    /**
     * Set from the nodiff extra; when true, any difficulty pick is replaced by level 1.
     */
    private boolean noDifficulty;
    /**
     * Indexed directly by the SaveManager level, so only levels 0 to 3 have names here; any other
     * level throws ArrayIndexOutOfBoundsException in the summary or toast.
     */
    private static String[] difficultyNames = new String[] {
        "简单", "中等", "困难", "挑战"
    };
    private CheckBoxPreference musicPreference;
    CheckBoxPreference soundPreference;
    CheckBoxPreference cachePreference;

    /**
     * Created with the activity on the main thread; startActivity posts deferred launches to it.
     */
    private Handler handler = new Handler();

    static {
        // The same 25 is the default used by loadPreferences and resetDefaults.
        deadzone = 25f;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so that an intent without extras opens the screen as outside a game.
        inGame = false;
        if (getIntent().getExtras() != null) {
            inGame = getIntent().getExtras().getBoolean("ingame");
            noDifficulty = getIntent().getExtras().getBoolean("nodiff");
            getIntent().getExtras().clear();
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Must run before any findPreference lookup below, which would otherwise return null.
        addPreferencesFromResource(R.xml.prefs);
        // Loading before bindPreferences makes the widgets show the stored values rather than the
        // field initializers.
        loadPreferences(getSharedPreferences("OvkPrefs", MODE_PRIVATE));
        bindPreferences();
        getPreferenceScreen().findPreference("reset").setOnPreferenceClickListener(
                new ResetPreferenceListener(this)
        );
        getPreferenceScreen().findPreference("zeemote").setOnPreferenceClickListener(
                new ZeemotePreferenceListener(this)
        );
        ((ListPreference) getPreferenceScreen().findPreference("diff")).setValue("" + SaveManager.getLevel());
        // Both the list value and this summary read SaveManager.getLevel, so they agree on the
        // current level.
        updateDifficultySummary();
        updateControlSummary();
        // Before API level 5 the Zeemote entry only gets a not-available summary; its enabled
        // state still follows zeemoteControl from bindPreferences.
        if (DeviceProperty.SDK_INT < Build.VERSION_CODES.ECLAIR)
            getPreferenceScreen().findPreference("zeemote").setSummary(R.string.summary_zeemote_na);

    }

    /**
     * Copies every static into its widget. setChecked and setValue also persist into the screen's
     * SharedPreferences. While the change listener is registered (between onResume and onPause),
     * each changed widget comes back through onSharedPreferenceChanged, which reads the same value
     * into the static again.
     */
    private void bindPreferences() {
        soundPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("sound");
        soundPreference.setChecked(Settings.soundEnabled);
        musicPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("music");
        musicPreference.setChecked(musicEnabled);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("music2")
        ).setChecked(music2Enabled);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("vibro")
        ).setChecked(vibroEnabled);

        // Maps the control flags to cmethod: tilt gives 0, touch gives 1, and anything else gives
        // 2.
        if (tiltControl) (
                (ListPreference) getPreferenceScreen().findPreference("cmethod")
        ).setValue("0");
        else if (touchControl) (
                (ListPreference) getPreferenceScreen().findPreference("cmethod")
        ).setValue("1");
        else (
                (ListPreference) getPreferenceScreen().findPreference("cmethod")
                ).setValue("2");
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("control_back")
        ).setChecked(controlBack);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("control_tb")
        ).setChecked(controlTbEnabled && touchControl);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("control_tb")
        ).setEnabled(touchControl);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("hd")
        ).setChecked(hdEnabled);
        cachePreference = (CheckBoxPreference) getPreferenceScreen().findPreference("cache");
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("cache")
        ).setChecked(cacheEnabled);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("textures")
        ).setChecked(Settings.texturesEnabled);
        (
                (CheckBoxPreference) getPreferenceScreen().findPreference("fps")
        ).setChecked(fpsEnabled);
        (
                (ListPreference) getPreferenceScreen().findPreference("layout")
        ).setValue("" + (qwertyLayout ? 1 : 0));
        (
                (ListPreference) getPreferenceScreen().findPreference("layout")
        ).setEnabled(touchControl && DeviceProperty.mHasQwerty);
        // The layout choice needs touch mode plus a hardware keyboard, control_tb needs touch
        // mode, and the Zeemote entry is enabled only in Zeemote mode. onSharedPreferenceChanged
        // applies these same three rules again on a cmethod change.
        getPreferenceScreen().findPreference("zeemote").setEnabled(zeemoteControl);
    }

    /**
     * Shows the name of the current level; for example, level 2 gives the prefix followed by
     * difficultyNames[2].
     */
    private void updateDifficultySummary() {
        ((ListPreference) getPreferenceScreen().findPreference("diff")).setSummary(
                    "当前: " + difficultyNames[SaveManager.getLevel()]
        );
    }

    /**
     * Each key has its own branch and the keys are distinct, so at most one branch runs and an
     * unknown key changes nothing. The getBoolean defaults match loadPreferences, so a missing key
     * reads back as the device default.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (s.equals("sound")) {
            soundEnabled = sharedPreferences.getBoolean("sound", !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd);
            // Warns only when sound is turned on while tilt control is in use on a device with the
            // sound-sensor flag. The value is already stored by then, and the negative button goes
            // to DisableSoundListener.
            if (soundEnabled && tiltControl && DeviceProperty.mSoundSensorBug) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.settings_warning).replace("%model%", DeviceProperty.mModelName))
                        .setPositiveButton(R.string.settings_w2, new CancelClickListener())
                        .setNegativeButton(R.string.settings_w1, new DisableSoundListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.warning)
                        .create();
                // As in the reset dialog, the fullscreen flags are set on the window before
                // show().
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        }

        if (s.equals("music2")) {
            music2Enabled = sharedPreferences.getBoolean("music2", !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd);
        }

        if (s.equals("music")) {
            musicEnabled = sharedPreferences.getBoolean("music", true);
            // Turning music off stops playback at once; turning it on starts nothing here.
            if (!musicEnabled) MusicPlayer.stop();
        }

        if (s.equals("vibro")) {
            vibroEnabled = sharedPreferences.getBoolean("vibro", false);
            // Gives a 200 ms buzz only when vibration is switched on and an Engine instance
            // exists.
            if (Engine.getInstance() != null && vibroEnabled)
                Engine.getInstance().vibrate(200L);
        }

        if (s.equals("hd"))
            hdEnabled = sharedPreferences.getBoolean(s, DeviceProperty.mHighEnd);


        if (s.equals("cmethod")) {
            // The list stores strings: "0" sets tilt, "1" sets touch and "2" sets Zeemote. Any
            // other number leaves all three false, and updateControlSummary then shows the tilt
            // text; a non-numeric value throws NumberFormatException.
            tiltControl = Integer.parseInt(sharedPreferences.getString("cmethod", "0")) == 0;
            touchControl = Integer.parseInt(sharedPreferences.getString("cmethod", "0")) == 1;
            zeemoteControl = Integer.parseInt(sharedPreferences.getString("cmethod", "0")) == 2;
            (
                    (ListPreference) getPreferenceScreen().findPreference("layout")
            ).setEnabled(touchControl && DeviceProperty.mHasQwerty);
            (
                    (CheckBoxPreference) getPreferenceScreen().findPreference("control_tb")
            ).setEnabled(touchControl);
            getPreferenceScreen().findPreference("zeemote").setEnabled(zeemoteControl);
            updateControlSummary();
            if (zeemoteControl) {
                // Connects only when switching to Zeemote and passes false; the Zeemote entry's
                // own click passes true.
                ControllerInput.connectController(this, false);
            }
        }

        if (s.equals("control_back")) {
            controlBack = sharedPreferences.getBoolean(s, false);
        }

        if (s.equals("control_tb")) {
            controlTbEnabled = sharedPreferences.getBoolean(s, false);
        }

        if (s.equals("32bit")) {
            use32bit = sharedPreferences.getBoolean(s, false);
        }

        if (s.equals("cache")) {
            cacheEnabled = sharedPreferences.getBoolean(s, false);
            // The warning appears after cacheEnabled is already true. DisableCacheListener is on
            // the negative button and EmptyClickListener on the positive one.
            if (cacheEnabled) new AlertDialog.Builder(this)
                    .setMessage("This option uses A LOT of memory and may cause the game to crash on some devices! Are you sure?")
                    .setPositiveButton("I feel lucky", new EmptyClickListener())
                    .setNegativeButton("No, thanks", new DisableCacheListener(this))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.warning)
                    .show();
        }

        if (s.equals("fps")) {
            fpsEnabled = sharedPreferences.getBoolean(s, false);
        }

        if (s.equals("layout")) {
            qwertyLayout = Integer.parseInt(sharedPreferences.getString(s, "0"))==1;
        }

        if (s.equals("diff")) {
            // In this mode the level is forced to 1 whatever was picked, and the summary is
            // refreshed to show it.
            if (noDifficulty) {
                Toast.makeText(getApplicationContext(), "You cannot change difficulty in this game mode", Toast.LENGTH_LONG).show();
                SaveManager.setLevel(1);
                updateDifficultySummary();
            } else {
                int oldDiff = SaveManager.getLevel();
                // A missing value reads as level 1. For example, going from 2 to 0 during a game
                // shows a toast naming difficultyNames[2] and then difficultyNames[0]; picking the
                // same level again shows nothing.
                int newDiff = Integer.parseInt(sharedPreferences.getString(s, "1"));
                SaveManager.setLevel(newDiff);
                updateDifficultySummary();
                if (inGame && oldDiff!=newDiff)
                    Toast.makeText(getApplicationContext(),
                        "You've changed game difficulty from " + difficultyNames[oldDiff] +
                        " to " + difficultyNames[newDiff] + ". " +
                        "Your level score will be based on the lowest difficulty setting.", Toast.LENGTH_LONG).show();
            }
        }

        if (s.equals("textures")) {
            texturesEnabled = sharedPreferences.getBoolean(s, DeviceProperty.mHighEnd);
            // The framerate toast is shown only on devices not flagged high-end.
            if (texturesEnabled && !DeviceProperty.mHighEnd)
                Toast.makeText(getApplicationContext(),
                        "Texture filtering can cause a huge framerate drop. If the game becomes laggy, uncheck this option.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Touch is checked before Zeemote and tilt is the fallback, so the summary shows the tilt text
     * whenever neither flag is set.
     */
    private void updateControlSummary() {
        if (touchControl) {
            if (DeviceProperty.mHasQwerty)
                getPreferenceScreen().findPreference("cmethod").setSummary(
                        "当前: " + getString(R.string.summary_c_touch_qwerty)
                );
            else
                getPreferenceScreen().findPreference("cmethod").setSummary(
                        "当前: " + getString(R.string.title_c_touch)
                );
        } else if (zeemoteControl)
                getPreferenceScreen().findPreference("cmethod").setSummary(
                        "当前: " + getString(R.string.title_c_zeemote)
                );
        else
                getPreferenceScreen().findPreference("cmethod").setSummary(
                        "当前: " + getString(R.string.title_c_tilt)
                );
    }

    /**
     * Puts every option except hintEnabled back to its default and rebinds the widgets. The widget
     * writes pass through onSharedPreferenceChanged only while the listener is registered, and
     * nothing reaches OvkPrefs until savePreferences runs.
     */
    protected final void resetDefaults() {
        soundEnabled = !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd;
        musicEnabled = true;
        music2Enabled = !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd;
        vibroEnabled = false;
        tiltControl = true;
        touchControl = false;
        zeemoteControl = false;
        qwertyLayout = false;
        controlBack = false;
        use32bit = false;
        cacheEnabled = false;
        fpsEnabled = false;
        hdEnabled = DeviceProperty.mHighEnd;
        texturesEnabled = DeviceProperty.mHighEnd;
        sensitivity = 1f;
        deadzone = 25f;
        controlTbEnabled = false;
        bindPreferences();
    }

    /**
     * A null store leaves every static as it was. Defaults for missing keys match the field
     * initializers, except hintEnabled, which defaults to true here.
     */
    public static void loadPreferences(SharedPreferences settings) {
        if (settings != null) {
            soundEnabled = settings.getBoolean("sound",!DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd);
            musicEnabled = settings.getBoolean("music", true);
            music2Enabled = settings.getBoolean("music2", !DeviceProperty.mSoundSensorBug && DeviceProperty.mHighEnd);
            vibroEnabled = settings.getBoolean("vibro", false);
            try {
                // cmethod is read as the int that savePreferences writes: 0 is tilt, 1 is touch, 2
                // is Zeemote, and a missing key means tilt.
                tiltControl = settings.getInt("cmethod", 0) == 0;
                touchControl = settings.getInt("cmethod", 0) == 1;
                zeemoteControl = settings.getInt("cmethod", 0) == 2;
            } catch (ClassCastException e) {
                // "cmethod" may be stored as a boolean
                tiltControl = settings.getBoolean("cmethod", tiltControl);
                // The boolean form only tells tilt from not-tilt, which is touch.
                touchControl = !tiltControl;
                zeemoteControl = false;
            }
            controlBack = settings.getBoolean("control_back", false);
            cacheEnabled = settings.getBoolean("cache", false);
            hdEnabled = settings.getBoolean("hd", DeviceProperty.mHighEnd);
            texturesEnabled = settings.getBoolean("textures", DeviceProperty.mHighEnd);
            fpsEnabled = settings.getBoolean("fps", false);
            hintEnabled = settings.getBoolean("hint", true);
            deadzone = settings.getFloat("deadzone", 25);
            sensitivity = settings.getFloat("sensitivity", 1);
            // layout is kept as the string "0" or "1", the same form used by the list widget and
            // savePreferences.
            qwertyLayout = Integer.parseInt(settings.getString("layout", "0"))==1;
            settings.getInt("version", 0);
            controlTbEnabled = settings.getBoolean("control_tb", false);
        }
    }

    /**
     * Writes every loaded option back through one Editor and commits it synchronously. cmethod is
     * written only when one control flag is set, so with all three false the stored value stays as
     * it was.
     */
    public static void savePreferences(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", soundEnabled);
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("music2", music2Enabled);
        editor.putBoolean("vibro", vibroEnabled);
        editor.putBoolean("hd", hdEnabled);
        if (tiltControl)
            editor.putInt("cmethod", 0);
        else
        if (touchControl)
            editor.putInt("cmethod", 1);
        else
        if (zeemoteControl)
            editor.putInt("cmethod", 2);
        editor.putBoolean("control_back", controlBack);
        editor.putBoolean("cache", cacheEnabled);
        editor.putBoolean("textures", texturesEnabled);
        editor.putBoolean("fps", fpsEnabled);
        editor.putBoolean("hint", hintEnabled);
        editor.putString("layout", "" + (qwertyLayout ? 1 : 0));
        editor.putFloat("deadzone", deadzone);
        editor.putFloat("sensitivity", sensitivity);
        editor.putBoolean("control_tb", controlTbEnabled);
        editor.commit();
    }

    /**
     * Stores the installed app's version code under the version key. It needs a Context for the
     * lookup and is kept separate from savePreferences.
     */
    public static void saveVersion(SharedPreferences settings, Context context) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version", Utils.getSoftwareVersionCode(context));
        editor.commit();
    }

    /**
     * The change listener is removed here and added again in onResume. Outside a game this screen
     * pauses music itself; inside a game it leaves music untouched.
     */
    @Override public void onPause() {
        if (!inGame)
            SoundManager.schedulePause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Clears the flag set by startActivity, so dispatchKey forwards controller keys again once
        // this screen is back in front.
        AppOverkill.launching = false;
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        if (!inGame)
            SoundManager.resumeMusic();
    }

    @Override protected void onDestroy() {
        // Mode 0 is MODE_PRIVATE, the same store onCreate reads, so the choices made here are
        // persisted when the activity is destroyed.
        savePreferences(getSharedPreferences("OvkPrefs",0));
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIngame", inGame);
        outState.putBoolean("mNoDiff", noDifficulty);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so these saved values override whatever the
        // intent extras gave on re-creation.
        inGame = savedInstanceState.getBoolean("mIngame");
        noDifficulty = savedInstanceState.getBoolean("mNoDiff");
    }

    @Override protected void onStart() {
        super.onStart();
        // The connect and disconnect calls are paired with onStart and onStop.
        ControllerInput.connectController(this);
    }

    @Override protected void onStop() {
        super.onStop();
        ControllerInput.disconnectController(this);
    }

    @Override
    public void joystickMoved(JoystickEvent joystickEvent) {}

    /**
     * Acts only in Zeemote mode. Game actions 1 to 4 become the four D-pad directions, 5 and 6
     * become D-pad center, 7 and 9 become Menu, 8 becomes Back, and any other action is dropped.
     */
    @Override
    public void buttonPressed(ButtonEvent buttonEvent) {
        // Map controller buttons to key presses
        if (zeemoteControl)
        switch (buttonEvent.getButtonGameAction()) {
            case 1:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                break;
            case 2:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                break;
            case 3:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                break;
            case 4:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                break;
            case 5:
            case 6:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case 7:
            case 9:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                break;
            case 8:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            default:
                break;
        }
    }

    /**
     * Must keep the same action-to-key table as buttonPressed so that every down event gets its
     * matching up event.
     */
    @Override
    public void buttonReleased(ButtonEvent buttonEvent) {
        // Map controller buttons to key releases
        if (zeemoteControl)
        switch (buttonEvent.getButtonGameAction()) {
            case 1:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
                break;
            case 2:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                break;
            case 3:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
                break;
            case 4:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
                break;
            case 5:
            case 6:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case 7:
            case 9:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                break;
            case 8:
                dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                break;
        }
    }

    @Override
    public void batteryUpdate(BatteryEvent batteryEvent) {}

    @Override
    public void connected(ControllerEvent controllerEvent) {}

    @Override
    public void disconnected(DisconnectEvent disconnectEvent) {}

    /**
     * Drops every key while AppOverkill.launching is set. Back goes to the activity's own
     * onKeyDown or onKeyUp, so it behaves like the device Back key. Other keys are passed to
     * AppOverkill.dispatchKey unless the activity is finishing.
     */
    private void dispatchKey(KeyEvent e) {
        if (!AppOverkill.launching) {
            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (e.getAction() == KeyEvent.ACTION_DOWN)
                    super.onKeyDown(e.getKeyCode(), e);
                else if (e.getAction() == KeyEvent.ACTION_UP)
                    super.onKeyUp(e.getKeyCode(), e);
                else if (e.getAction() == KeyEvent.ACTION_MULTIPLE)
                    super.onKeyMultiple(e.getKeyCode(), e.getRepeatCount(), e);
            } else if (!isFinishing()) {
                AppOverkill.dispatchKey(e);
            }
        }
    }

    @Override public void startActivity(Intent intent) {
        // block key dispatch and launch on the next handler pass
        AppOverkill.launching = true;
        // SettingsIntentRunnable receives this activity and the intent, and it runs on a later
        // pass of the main-thread message loop.
        handler.post(new SettingsIntentRunnable(this, intent));
    }

    // Launches directly, bypassing the deferred startActivity above
    void superStartActivity(Intent intent) {
        super.startActivity(intent);
    }
}
