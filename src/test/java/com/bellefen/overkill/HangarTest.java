/*
 * Drives the Hangar activity through Robolectric. Static helpers open it with qmmode and level
 * extras, read its list back as a compact string, click rows and buttons, and read the control
 * dialog. One test runs a career buy, sell, upgrade and ship cycle and its save on pause. The
 * others cover the control dialog's launch paths, how a quick mission swaps in its own profile and
 * restores the career one, and the quick-mission grant and unlock table for all 26 stages.
 * SaveManager and Settings are static, so each test sets what it relies on.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import game.GameInitializer;
import game.PlayerProfile;
import game.SaveManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hangar, and the quick-mission money and unlocks it grants. */
@RunWith(RobolectricTestRunner.class)
public class HangarTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app starts, and the player touches the screen (no D-pad selection in the lists). */
    @Before
    public void start() {
        GameInitializer.init(app);
        // Set before any activity is built, so every Hangar opens in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    static ActivityController<Hangar> open(boolean qm, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hangar.class);
        // setup runs create, start and resume, so the hangar is fully shown; the controller is
        // returned so tests can pause and destroy it.
        return Robolectric.buildActivity(Hangar.class, intent.putExtra("qmmode", qm).putExtra("level", level)).setup();
    }

    /** The list as shown: section header names, then each row's weapon type or ship, * when on board. */
    static String shown(Hangar h) {
        ListView list = h.findViewById(R.id.hangar_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Integer rows are section headers holding a resource id, printed by entry name, and
            // every other row is a HangarItem; for example, "cannons_sep: 0* rockets_sep: 7*" is
            // two headers with one owned row each.
            if (row instanceof Integer) {
                s.append(i > 0 ? " " : "").append(h.getResources().getResourceEntryName((Integer) row)).append(':');
            } else {
                // Only state 2 gets the star; other states print the tier alone.
                s.append(' ').append(((HangarItem) row).getTier()).append(((HangarItem) row).getState() == 2 ? "*" : "");
            }
        }
        return s.toString();
    }

    static String text(Hangar h, int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    static void pick(Hangar h, int tier) {
        ListView list = h.findViewById(R.id.hangar_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HangarItem && ((HangarItem) row).getTier() == tier) {
                // getView builds a row view because performItemClick takes one; position and id
                // are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no row has the tier; the message lists what the list showed.
        fail("no row " + tier + " in " + shown(h));
    }

    static void click(Hangar h, int id) {
        // Checks enabled first, so a disabled button fails the test here.
        assertTrue(h.findViewById(id).isEnabled());
        h.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String repeat(String s, int n) {
        // nCopies repeats s n times; for example, repeat("<d/>", 3) gives three tags.
        return String.join("", Collections.nCopies(n, s));
    }

    @Test
    public void careerHangarBuysSellsUpgradesAndSelectsShipThenSavesOnPause() throws Exception {
        SaveManager.createProfile(app);
        // Stage 1 of the career with $5000: cannons tier 0 and rockets 7 are owned, and mines 10
        // is for sale.
        SaveManager.getCurrentProfile().setMoney(5000);
        ActivityController<Hangar> c = open(false, 1);
        Hangar h = c.get();
        assertEquals("$5000", text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 0* rockets_sep: 7* mines_sep: 10", shown(h));

        pick(h, 10);
        TextView stats = h.findViewById(R.id.hangar_stats);
        // Damage, rate and accuracy are drawn as tags, 7 + 1 + 10 = 18, each backed by an
        // ImageSpan, which the span count checks.
        assertEquals("MINE\nDamage: " + repeat("<d/>", 7) + "\nRate of Fire: <r/>\nAccuracy: " + repeat("<a/>", 10),
                stats.getText().toString());
        assertEquals(18, ((Spanned) stats.getText()).getSpans(0, stats.length(), ImageSpan.class).length);
        assertEquals("Buy\n($600)", text(h, R.id.hangar_upgrade));
        // Paying $600 leaves $4400, and mines 10 is now starred.
        click(h, R.id.hangar_upgrade);
        assertEquals("$4400", text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 0* rockets_sep: 7* mines_sep: 10*", shown(h));

        // a base sells with its chain's price; upgrade then downgrade
        pick(h, 0);
        assertEquals("Sell\n($2700)", text(h, R.id.hangar_downgrade));
        assertEquals(h.getString(R.string.upgrade) + "\n($800)", text(h, R.id.hangar_upgrade));
        // Upgrading cannons costs $800: 4400 becomes 3600, and tier 0 becomes 1.
        click(h, R.id.hangar_upgrade);
        assertEquals("$3600", text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 1* rockets_sep: 7* mines_sep: 10*", shown(h));
        assertTrue(text(h, R.id.hangar_stats).startsWith("VULCAN II\n"));
        assertEquals(h.getString(R.string.downgrade) + "\n($800)", text(h, R.id.hangar_downgrade));
        // Downgrading refunds the same $800, back to 4400 at tier 0.
        click(h, R.id.hangar_downgrade);
        assertEquals("$4400", text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 0* rockets_sep: 7* mines_sep: 10*", shown(h));
        pick(h, 0);
        // Selling the base now brings the funds to $4700, and the cannons row loses its star.
        click(h, R.id.hangar_downgrade);
        assertEquals("$4700", text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 0 rockets_sep: 7* mines_sep: 10*", shown(h));

        // ships: the weapon's Buy goes with the weapon list
        h.findViewById(R.id.hangar_switch).performClick();
        // The switch shows ships and disables the weapon button until a ship row is picked.
        assertFalse(h.findViewById(R.id.hangar_upgrade).isEnabled());
        assertEquals("ship_sep: 0* 1", shown(h));
        pick(h, 1);
        assertTrue(text(h, R.id.hangar_stats).startsWith("HAMMER\nSize: "));
        assertEquals("Select", text(h, R.id.hangar_upgrade));
        // Select moves the star to ship 1 and disables the button for the now selected ship.
        click(h, R.id.hangar_upgrade);
        assertEquals("ship_sep: 0 1*", shown(h));
        assertFalse(h.findViewById(R.id.hangar_upgrade).isEnabled());

        // pausing saves the career profile: read it back as the next start would
        c.pause();
        // The autosave file stays empty until it is written after the pause, so the test polls for
        // a non-empty file for up to ten seconds before reloading.
        long end = System.currentTimeMillis() + 10000;
        while (app.getFileStreamPath("ovk_autosave_2").length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        SaveManager.loadUpgrades(app);
        SaveManager.loadProfiles(app);
        assertEquals(4700, SaveManager.getCurrentProfile().getMoney());
        assertEquals(1, SaveManager.getSelectedShip().index);
        // The selected ship lives in static state, so it is put back to 0 for the other tests.
        SaveManager.setSelectedShip(0);
    }

    /** The control dialog's tilt, key and controller buttons, 1 where enabled, then its text. */
    static String methods(AlertDialog dialog) {
        // The dialog's view is a ScrollView holding a LinearLayout whose first child is the row of
        // method buttons and whose second is the text; for example, "101 ..." means only the
        // middle button is disabled.
        LinearLayout content = (LinearLayout) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        LinearLayout row = (LinearLayout) content.getChildAt(0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) s.append(row.getChildAt(i).isEnabled() ? 1 : 0);
        return s.append(' ').append(((TextView) content.getChildAt(1)).getText()).toString();
    }

    @Test
    public void testFlightAndGoLaunchThroughTheControlDialog() {
        SaveManager.createProfile(app);
        Settings.hintEnabled = true;
        Settings.tiltControl = Settings.zeemoteControl = false;
        Settings.touchControl = true;
        Hangar h = open(false, 2).get();

        h.findViewById(R.id.hangar_test).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(h.getString(R.string.ctr_choose), shadowOf(dialog).getTitle().toString());
        // the selected method's button is the one disabled, and its text is shown
        assertEquals("101 " + h.getString(R.string.control_key), methods(dialog));
        // The positive button starts a test flight on level 10 without quick-mission mode and
        // keeps the hangar open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent flight = shadowOf(h).getNextStartedActivity();
        assertEquals(Overkill.class.getName(), flight.getComponent().getClassName());
        assertEquals(10, flight.getIntExtra("level", -1));
        assertFalse(flight.getBooleanExtra("qmmode", true));
        assertFalse(h.isFinishing());

        Settings.touchControl = false;
        Settings.zeemoteControl = true;
        h.findViewById(R.id.hangar_go).performClick();
        // With the controller method on, the third button is the disabled one.
        assertEquals("110 " + h.getString(R.string.control_zeemote), methods((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        Settings.zeemoteControl = false;
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the negative button nothing has started, and the hangar stays open.
        assertNull(shadowOf(h).getNextStartedActivity());
        assertFalse(h.isFinishing());

        h.findViewById(R.id.hangar_go).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button launches the stage itself, level 2, closes the hangar and turns the
        // hint off both in memory and in OvkPrefs.
        Intent go = shadowOf(h).getNextStartedActivity();
        assertEquals(Overkill.class.getName(), go.getComponent().getClassName());
        assertEquals(2, go.getIntExtra("level", -1));
        assertTrue(h.isFinishing());
        assertFalse(Settings.hintEnabled);
        assertFalse(app.getSharedPreferences("OvkPrefs", 0).getBoolean("hint", true));
    }

    @Test
    public void quickMissionIsRestoredOnExitUnlessLaunched() {
        SaveManager.createProfile(app);
        PlayerProfile career = SaveManager.getCurrentProfile();
        career.setMoney(4321);
        Settings.hintEnabled = false;
        ActivityController<Hangar> c = open(true, 3);
        // A quick mission on stage 3 swaps in a separate profile granted $6000, leaving the career
        // profile untouched.
        assertEquals("$6000", text(c.get(), R.id.hangar_pfunds));
        assertNotSame(career, SaveManager.getCurrentProfile());
        c.pause().stop().destroy();
        // Closing without launching puts the career profile back with its own $4321.
        assertSame(career, SaveManager.getCurrentProfile());
        assertEquals(4321, career.getMoney());

        c = open(true, 3);
        click(c.get(), R.id.hangar_go);
        Intent go = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(3, go.getIntExtra("level", -1));
        assertTrue(go.getBooleanExtra("qmmode", false));
        c.pause().stop().destroy();
        // After a launch, the quick-mission profile stays current when the hangar closes;
        // restoreBackup brings the career profile back.
        assertNotSame(career, SaveManager.getCurrentProfile());
        SaveManager.restoreBackup();
        assertSame(career, SaveManager.getCurrentProfile());
    }

    static TreeSet<Integer> set(String types) {
        TreeSet<Integer> set = new TreeSet<>();
        // Splits on runs of spaces after trimming; the empty string gives an empty set, as stage
        // 22 expects.
        for (String t : types.trim().split(" +")) if (!t.isEmpty()) set.add(Integer.valueOf(t));
        return set;
    }

    static TreeSet<Integer> set(List weapons) {
        TreeSet<Integer> set = new TreeSet<>();
        // Each purchase is a BossWeapon, and only its _classType is compared.
        for (Object w : weapons) set.add(((game.BossWeapon) w)._classType);
        return set;
    }

    /** Hangar.onCreate's quick-mission table: the grant and the unlocked weapons of every stage. */
    @Test
    public void quickMissionMoneyAndUnlocksByStage() {
        SaveManager.createProfile(app);
        SaveManager.getCurrentProfile().setStage(3);
        String b = "0 1 2 7 8 9", m = " 10 11 12", s = " 23 24 25", c = " 16 17 18", p = " 3 4 5";
        String sea = " 13 14 15", l = " 20 21 22", sk = " 26 27 28", e = " 19 29 30", bonus = b + p + s + m + c;
        // money[i] is the dollar amount shown for stage i; two stages show $99999 and three show
        // $0.
        int[] money = { 0, 1500, 3000, 6000, 9000, 12000, 15000, 19500, 22500, 25500, 99999, 0, 14000, 20000,
                12000, 10000, 3000, 13000, 5000, 7500, 99999, 78000, 0, 11000, 11000, 11000 };
        // Stages 23 to 25 unlock this same list.
        String survival = "0 7 10 23 16 3 13 20 26 19";
        List<String> unlocks = Arrays.asList(b, b + m, b + m + s, b + m + s + c, b + m + s + c + p, b + m + s + c + p,
                bonus + sea + l + sk, bonus + sea + l + sk, bonus + sea + l + sk + e, bonus + sea + l + sk + e,
                b + m + s + c, b, bonus, bonus + l + sea + e, bonus, bonus + l + sea + e, bonus + sea,
                bonus + l + sea + e + sk, bonus, bonus + l + sea, bonus + l + sea + e + sk, bonus,
                "", survival, survival, survival);
        // Each stage gets a fresh quick-mission hangar, closed fully before the next, so the
        // career profile is restored between stages.
        for (int level = 0; level < 26; level++) {
            ActivityController<Hangar> ctl = open(true, level);
            String at = "stage " + level;
            assertEquals(at, "$" + money[level], text(ctl.get(), R.id.hangar_pfunds));
            assertEquals(at, set(unlocks.get(level)), set(SaveManager.getCurrentProfile().getPurchases()));
            // Stage 22 unlocks nothing, yet the profile's loadout still holds types 0, 7 and 10.
            if (level == 22) {
                assertEquals(set("0 7 10"), set(SaveManager.getCurrentProfile().getLoadout()));
            }
            ctl.pause().stop().destroy();
        }
    }
}
