/*
 * Checks that SaveManager's profiles, upgrade table and selected ship come back after they are
 * written and read again. play() builds the state through SaveManager's static methods and saves
 * it, restart() reloads it, and check() compares every value. The tests differ only in what
 * happens between saving and loading: nothing, an emptied ovk_data, or deleted profiles with
 * SaveManager's static fields nulled. All of them depend on GameInitializer.init running first in
 * load().
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellefen.overkill.Hangar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Profiles and the upgrade table survive a restart through ovk_data, or the serialized files. */
@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void load() {
        GameInitializer.init(app);
    }

    /** Two profiles (the second current) with values of 128 and more, and a table with 300 and ship 1. */
    private void play() {
        // Without this clear, profiles already present would push the count past the two that
        // check() expects.
        SaveManager.getProfiles().clear();
        SaveManager.createProfile(app);
        PlayerProfile first = SaveManager.getCurrentProfile();
        first.setStage(3);
        first.kills = 130;
        // The new profile becomes current, so from here getCurrentProfile and the SaveManager
        // calls act on the second one; first stays reachable only through its local.
        SaveManager.createProfile(app);
        SaveManager.setLevel(1);
        SaveManager.reset();
        SaveManager.addCash(300);
        // This win writes 300 into upgrade slot 4, which check() reads back. At level 1 the cash
        // is stored as is, whereas upgradeTableKeepsTheBestScaledScore expects 150 from 100 at
        // level 2.
        SaveManager.completeStage(4, true);
        PlayerProfile second = SaveManager.getCurrentProfile();
        second.purchase(Hangar.findWeaponByType(4), true);
        second.equip(Hangar.findWeaponByType(4));
        // check() finds this through hasPurchase while the equipped list stays "7 4", so
        // addPurchase records the weapon without equipping it.
        second.addPurchase(Hangar.findWeaponByType(16));
        // Money is set after the switch, so the saved money of the profile that is not current is
        // checked too.
        first.setMoney(200);
        second.setMoney(1000);
        SaveManager.setSelectedShip(1);
        SaveManager.saveProfiles(app);
        SaveManager.saveUpgrades(app);
    }

    /** Loads as the app does when it starts (GameInitializer's order). */
    private void restart() {
        SaveManager.loadUpgrades(app);
        SaveManager.loadProfiles(app);
    }

    private void check() {
        assertEquals(2, SaveManager.getProfiles().size());
        PlayerProfile first = (PlayerProfile) SaveManager.getProfiles().get(0);
        PlayerProfile second = (PlayerProfile) SaveManager.getProfiles().get(1);
        assertEquals(200, first.getMoney());
        assertEquals(3, first.getStage());
        assertEquals(130, first.kills);
        assertEquals(1000, second.getMoney());
        assertTrue(second.active && !first.active);
        assertEquals("7 4", WeaponRulesTest.types(second.getEquipped()));
        assertEquals("7 4", WeaponRulesTest.types(second.getLoadout()));
        assertTrue(second.hasPurchase(Hangar.findWeaponByType(16)));
        assertEquals(300, SaveManager.getUpgradeLevel(4));
        assertEquals(1, SaveManager.getSelectedShip().index);
    }

    @Test
    public void profilesAndUpgradesSurviveARestart() {
        play();
        restart();
        check();
        assertEquals(1000, SaveManager.getCurrentProfile().getMoney());
    }

    @Test
    public void serializedFilesStandInForAnUnreadableDataFile() throws Exception {
        play();
        // Opening in MODE_PRIVATE replaces ovk_data with an empty file, so the load that follows
        // cannot get the values from it, and check() must still pass.
        app.openFileOutput("ovk_data", Context.MODE_PRIVATE).close();
        restart();
        check();
    }

    /** With every profile deleted, a new process reads none back, and still the upgrade table. */
    @Test
    public void noProfileReadsBackAsNoneInANewProcess() throws Exception {
        play();
        // Index 1 goes first; removing 0 first would shift the second profile down to 0 and leave
        // no index 1.
        SaveManager.removeProfile(1);
        SaveManager.removeProfile(0);
        // Only profiles are saved again, so the upgrade file still holds play()'s table, as the
        // last two assertions expect.
        SaveManager.saveProfiles(app);
        // Nulling these statics by reflection (a null target, since they are static) makes
        // restart() begin with nothing in memory, as a fresh process would, so the results can
        // only come from the files.
        for (String name : new String[] {"profiles", "currentProfile", "upgrades"}) {
            Field field = SaveManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        restart();
        assertTrue(SaveManager.getProfiles().isEmpty());
        assertEquals(300, SaveManager.getUpgradeLevel(4));
        assertEquals(1, SaveManager.getSelectedShip().index);
    }

    /** StatTable.updateMax as the stage results use it: best score scaled by difficulty, ship slot overwritten. */
    @Test
    public void upgradeTableKeepsTheBestScaledScore() {
        SaveManager.createProfile(app);
        SaveManager.setLevel(2);
        SaveManager.reset();
        SaveManager.addCash(100);
        SaveManager.completeStage(7, true);
        // Alongside stage 7's 150, the test expects slot 23 to hold 100, and slot 10 (the index
        // WeaponRulesTest gets for Weapons Test) to stay 0.
        SaveManager.completeStage(Stage.indexOfStage("Survival Stage 2"), true);
        SaveManager.completeStage(Stage.indexOfStage("Weapons Test"), true);
        assertEquals(150, SaveManager.getUpgradeLevel(7));
        assertEquals(100, SaveManager.getUpgradeLevel(23));
        assertEquals(0, SaveManager.getUpgradeLevel(10));
        SaveManager.reset();
        SaveManager.addCash(50);
        // 50 cash at the same level scores below the stored result, so slot 7 keeps 150.
        SaveManager.completeStage(7, true);
        assertEquals(150, SaveManager.getUpgradeLevel(7));
        SaveManager.setSelectedShip(1);
        // The ship slot takes the last value, 0, with no comparison against the earlier 1.
        SaveManager.setSelectedShip(0);
        assertEquals(0, SaveManager.getSelectedShip().index);
    }
}
