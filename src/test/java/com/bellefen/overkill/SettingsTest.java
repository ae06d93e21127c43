/*
 * Drives the Settings preference screen as a player would, by tapping list rows and dialog
 * entries. Each choice is checked in three places: the static fields on Settings, SaveManager's
 * difficulty level, and the OvkPrefs shared preferences written when the screen closes. Settings
 * keeps its state in static fields, so a test sets any value it relies on. Every helper idles the
 * main looper after acting, so listeners and dialogs have run before the next assertion.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sas.engine.util.DeviceProperty;

import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;

/** The settings screen, its fields, OvkPrefs, difficulty, dialogs and controller connect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Every preference changed on screen reaches its static field, and OvkPrefs once it closes. */
    @Test
    public void preferencesWriteFieldsAndOvkPrefs() {
        DeviceProperty.mHasQwerty = true; // key layout is offered for touch control on a keyboard
        // setup() runs create, start and resume, so the preference list exists before any row is
        // tapped.
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
        Settings s = c.get();
        // Each key is tapped once to toggle its checkbox. The assertion further down expects music
        // to end off and every other one on.
        for (String key : new String[] {"sound", "music", "music2", "vibro", "control_back", "hd",
                "32bit", "textures", "fps"}) {
            click(s, key);
        }
        // Index 1 of the control method list selects touch control alone. The next two assertions
        // show the three control flags exclude each other.
        choose(s, "cmethod", 1);
        assertTrue(Settings.touchControl);
        assertFalse(Settings.tiltControl || Settings.zeemoteControl);
        click(s, "control_tb");
        // Index 1 turns qwertyLayout on. It is stored as the string "1", not as an int.
        choose(s, "layout", 1);
        // Turning the cache on opens a confirmation dialog instead of flipping at once. Only the
        // positive button enables it.
        click(s, "cache");
        dialogButton(AlertDialog.BUTTON_POSITIVE); // "I feel lucky"
        click(s, "sensitivity");
        ArrayList<SeekBar> bars = new ArrayList<>();
        // findBars walks the dialog's view tree depth first, so index 0 is the first bar in layout
        // order and drives sensitivity, and index 1 drives the deadzone.
        findBars(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), bars);
        bars.get(0).setProgress(25);
        bars.get(1).setProgress(40);
        // On confirm, progress 25 becomes a sensitivity of 0.5 and progress 40 becomes a deadzone
        // of 40, as the assertions below check.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // Index 2 sets SaveManager's level to 2 at once and rewrites the preference summary.
        choose(s, "diff", 2);
        assertEquals(2, SaveManager.getLevel());
        assertEquals("当前: 困难", s.findPreference("diff").getSummary().toString());

        assertTrue(Settings.soundEnabled && !Settings.musicEnabled && Settings.music2Enabled
                && Settings.vibroEnabled && Settings.controlBack && Settings.hdEnabled
                && Settings.use32bit && Settings.texturesEnabled && Settings.fpsEnabled
                && Settings.controlTbEnabled && Settings.qwertyLayout && Settings.cacheEnabled);
        assertEquals(0.5f, Settings.sensitivity, 0.001f);
        assertEquals(40f, Settings.deadzone, 0.001f);

        // OvkPrefs is read only after teardown, because the assertions below check what closing
        // the screen wrote.
        c.pause().stop().destroy();
        SharedPreferences p = ovkPrefs();
        for (String key : new String[] {"sound", "music2", "vibro", "control_back", "hd", "textures",
                "fps", "control_tb", "cache"}) {
            assertTrue(key, p.getBoolean(key, false));
        }
        assertFalse(p.getBoolean("music", true));
        // The control method is stored as an int and the layout as a String, so each must be read
        // with its own getter.
        assertEquals(1, p.getInt("cmethod", -1));
        assertEquals("1", p.getString("layout", null));
        assertEquals(0.5f, p.getFloat("sensitivity", 0), 0.001f);
        assertEquals(40f, p.getFloat("deadzone", 0), 0.001f);
    }

    /** savePreferences/loadPreferences round trip; a boolean "cmethod" tells tilt from not-tilt. */
    @Test
    public void loadAndSaveRoundTrip() {
        SharedPreferences p = ovkPrefs();
        // Every field is saved, set to the opposite value, then loaded back. Any field that
        // loadPreferences skipped would keep the wrong value and fail.
        Settings.soundEnabled = Settings.vibroEnabled = Settings.fpsEnabled = Settings.qwertyLayout = true;
        Settings.musicEnabled = Settings.tiltControl = Settings.touchControl = false;
        // Zeemote is the chosen control method here, so tilt and touch must both come back false.
        Settings.zeemoteControl = true;
        Settings.hintEnabled = false;
        Settings.sensitivity = 1.5f;
        Settings.deadzone = 10f;
        Settings.savePreferences(p);
        Settings.soundEnabled = Settings.vibroEnabled = Settings.fpsEnabled = Settings.qwertyLayout = false;
        Settings.musicEnabled = Settings.tiltControl = Settings.hintEnabled = true;
        Settings.zeemoteControl = false;
        Settings.sensitivity = Settings.deadzone = 0f;
        Settings.loadPreferences(p);
        assertTrue(Settings.soundEnabled && Settings.vibroEnabled && Settings.fpsEnabled
                && Settings.qwertyLayout && Settings.zeemoteControl);
        assertFalse(Settings.musicEnabled || Settings.tiltControl || Settings.touchControl
                || Settings.hintEnabled);
        assertEquals(1.5f, Settings.sensitivity, 0.001f);
        assertEquals(10f, Settings.deadzone, 0.001f);

        // A boolean under "cmethod" is also accepted in place of the int that savePreferences
        // writes; true means tilt control.
        p.edit().putBoolean("cmethod", true).commit();
        Settings.loadPreferences(p);
        assertTrue(Settings.tiltControl);
        assertFalse(Settings.touchControl || Settings.zeemoteControl);
        // false gives touch control instead of tilt.
        p.edit().putBoolean("cmethod", false).commit();
        Settings.loadPreferences(p);
        assertFalse(Settings.tiltControl);
        assertTrue(Settings.touchControl);
    }

    /** Survival forces difficulty 1; reset asks first; controller connect finds no controller. */
    @Test
    public void survivalResetAndControllerConnect() {
        Application app = RuntimeEnvironment.getApplication();
        // With the nodiff extra, the difficulty list refuses any change and shows a toast.
        Settings s = Robolectric.buildActivity(Settings.class,
                new Intent(app, Settings.class).putExtra("nodiff", true)).setup().get();
        choose(s, "diff", 3);
        // The level stays at 1 although index 3 was chosen.
        assertEquals(1, SaveManager.getLevel());
        assertEquals("You cannot change difficulty in this game mode", ShadowToast.getTextOfLatestToast());

        // cacheEnabled starts false, so the tap opens the confirmation; declining leaves both the
        // field and the checkbox off.
        click(s, "cache");
        dialogButton(AlertDialog.BUTTON_NEGATIVE); // "No, thanks"
        assertFalse(Settings.cacheEnabled);
        assertFalse(((CheckBoxPreference) s.findPreference("cache")).isChecked());

        // Index 2 selects Zeemote, which gives the connect row something to act on.
        choose(s, "cmethod", 2);
        assertTrue(Settings.zeemoteControl);
        // Clears earlier toasts so the check below sees only the one from the connect attempt.
        ShadowToast.reset();
        click(s, "zeemote");
        assertEquals("No controller found", ShadowToast.getTextOfLatestToast());

        // Vibration and sensitivity are moved off their defaults so the reset has something to
        // undo.
        click(s, "vibro");
        Settings.sensitivity = 0.2f;
        click(s, "reset");
        assertEquals(s.getString(R.string.reset), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming restores the defaults in the fields and on screen: vibration off, tilt
        // control as list value "0", sensitivity 1 and deadzone 25.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Settings.vibroEnabled || Settings.zeemoteControl);
        assertTrue(Settings.tiltControl);
        assertFalse(((CheckBoxPreference) s.findPreference("vibro")).isChecked());
        assertEquals("0", ((ListPreference) s.findPreference("cmethod")).getValue());
        assertEquals(1f, Settings.sensitivity, 0.001f);
        assertEquals(25f, Settings.deadzone, 0.001f);
    }

    /** A closed screen, not yet collected, no longer answers preference changes. */
    @Test
    public void closedScreenStopsAnswering() {
        // With the cache off, a tap on the cache row opens one dialog for each screen that answers
        // it.
        Settings.cacheEnabled = false;
        ActivityController<Settings> closed = Robolectric.buildActivity(Settings.class).setup();
        closed.pause().stop().destroy();
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        int shown = ShadowDialog.getShownDialogs().size();
        click(s, "cache");
        // Exactly one new dialog means only the open screen answered.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Keeps closed strongly reachable up to here, so garbage collection cannot be what
        // silenced the destroyed screen.
        Reference.reachabilityFence(closed);
    }

    private static SharedPreferences ovkPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("OvkPrefs", Context.MODE_PRIVATE);
    }

    /** Taps the preference's row in the screen's list. */
    private static void click(Settings s, String key) {
        // Idling first lets pending setup and earlier listeners finish, so the adapter holds the
        // current rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = s.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with the Preference object, so a key not on screen ends
            // in the AssertionError.
            if (rows.getItem(i) == s.findPreference(key)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference, then the entry at index in its dialog. */
    private static void choose(Settings s, String key, int index) {
        click(s, key);
        // Clicks the entry in the list dialog that the tap just opened; the index follows the
        // preference's entry order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dialogButton(int which) {
        // Acts on whichever alert dialog was shown last, so it must follow the tap that opened the
        // intended one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void findBars(View v, ArrayList<SeekBar> bars) {
        // Recurses through every ViewGroup and appends seek bars in depth-first order; other views
        // are ignored.
        if (v instanceof SeekBar) {
            bars.add((SeekBar) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findBars(((ViewGroup) v).getChildAt(i), bars);
            }
        }
    }
}
