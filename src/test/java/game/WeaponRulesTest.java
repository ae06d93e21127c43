/*
 * Checks the rules behind buying and equipping weapons, paying stage results and the stage
 * registry, all against tables that GameInitializer.init loads before each test. Weapons come from
 * LevelLoader.weapons through w(), and lists of them are compared as strings built by types().
 * Some tests work through SaveManager's current profile, which createProfile sets, because
 * BossWeapon.findEquippedUpgrade reads it; buyingSellingAndLoadout uses a bare PlayerProfile
 * instead. Upgrade chains are walked with nextUpgrade and previousUpgrade, and each step is
 * checked against its neighbour in both directions.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.LevelLoader;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the hangar and the stage flow rest on: weapon chains and prices, buying, selling, loadout, results, stages. */
@RunWith(RobolectricTestRunner.class)
public class WeaponRulesTest {

    @Before
    public void load() {
        GameInitializer.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Looks a weapon up by its index in LevelLoader.weapons, which GameInitializer.init fills
     * before each test.
     */
    static BossWeapon w(int type) {
        return LevelLoader.weapons[type];
    }

    /**
     * Renders a list as its weapons' _classType values separated by single spaces, so a whole list
     * is compared as one string such as "7 3 4". An empty list gives "", and any element that is
     * not a BossWeapon throws ClassCastException. SaveManagerTest uses this too.
     */
    static String types(List list) {
        StringBuilder s = new StringBuilder();
        for (Object o : list) s.append(s.length() > 0 ? " " : "").append(((BossWeapon) o)._classType);
        return s.toString();
    }

    @Test
    public void chainsLinkBothWaysAndStayInOneSlotWithRisingPrices() {
        assertEquals(1, BossWeapon.nextUpgradeType(0));
        // A chain end may report 0 or a negative type; the assertion accepts either.
        assertTrue(BossWeapon.nextUpgradeType(2) <= 0);
        assertSame(w(1), BossWeapon.nextUpgrade(w(0)));
        assertNull(BossWeapon.nextUpgrade(w(2)));
        assertSame(w(1), BossWeapon.previousUpgrade(w(2)));
        assertNull(BossWeapon.previousUpgrade(w(0)));
        assertEquals("1 2", types(BossWeapon.collectChain(w(0))));
        assertEquals("19 30", types(BossWeapon.collectChain(w(29))));
        // every sold weapon: its chain (base first) shares its slot, upgrades are numbered and dearer
        for (BossWeapon b : LevelLoader.weapons) {
            // Skips empty slots, weapons with a negative targetId, and those with chainIndex 0 or
            // more, so each walk starts at a base. i then counts the steps, so the first upgrade
            // must carry chainIndex 0.
            if (b == null || b.targetId < 0 || b.chainIndex >= 0) continue;
            BossWeapon prev = b;
            for (int i = 0; BossWeapon.nextUpgrade(prev) != null; i++) {
                BossWeapon next = BossWeapon.nextUpgrade(prev);
                assertEquals(b.spreadMode, next.spreadMode);
                assertEquals(i, next.chainIndex);
                assertTrue(next.targetId > prev.targetId);
                assertSame(prev, BossWeapon.previousUpgrade(next));
                prev = next;
            }
        }
        // the hangar hides a base while the profile has one of its upgrades equipped
        SaveManager.createProfile(RuntimeEnvironment.getApplication());
        assertNull(BossWeapon.findEquippedUpgrade(w(0)));
        SaveManager.getCurrentProfile().purchase(w(2), true);
        // w(2) is two steps past w(0), so the search follows the whole chain rather than only the
        // next upgrade.
        assertSame(w(2), BossWeapon.findEquippedUpgrade(w(0)));
    }

    @Test
    public void buyingSellingAndLoadout() {
        // A bare profile not registered with SaveManager; every balance checked after the first
        // purchases starts from setMoney.
        PlayerProfile p = new PlayerProfile();
        p.purchase(w(0), true);
        p.purchase(w(7), true);
        assertEquals(0, p.getMoney());
        // the price is checked before the old cannon is sold: 1000 + 300 refund would do, 1000 doesn't
        p.setMoney(1000);
        p.buyWeapon(w(3));
        assertEquals("0 7", types(p.getEquipped()));
        assertEquals(1000, p.getMoney());
        // another chain in the same slot replaces (and refunds) the old one; other slots stay
        p.setMoney(1200);
        p.buyWeapon(w(3));
        // The replaced 0 drops out and the new 3 goes to the end of the list.
        assertEquals("7 3", types(p.getEquipped()));
        assertEquals(300, p.getMoney());
        // an upgrade of the same chain keeps the base
        p.setMoney(2000);
        // Nothing is refunded here because the base stays, so w(4) takes all 2000.
        p.buyWeapon(w(4));
        assertEquals("7 3 4", types(p.getEquipped()));
        assertEquals(0, p.getMoney());
        // one loadout entry per slot
        p.equip(w(3));
        p.equip(w(7));
        p.equip(w(4));
        assertEquals("7 4", types(p.getLoadout()));
        // selling refunds only what is equipped, and leaves the loadout
        p.sell(w(5));
        assertEquals(0, p.getMoney());
        // The refund equals the 2000 paid above. 3 stays equipped, but the loadout does not fall
        // back to it.
        p.sell(w(4));
        assertEquals(2000, p.getMoney());
        assertEquals("7 3", types(p.getEquipped()));
        assertEquals("7", types(p.getLoadout()));
    }

    @Test
    public void stageResultsPayTheProfile() {
        SaveManager.createProfile(RuntimeEnvironment.getApplication());
        PlayerProfile p = SaveManager.getCurrentProfile();
        p.setMoney(500);
        // Neither the Weapons Test win nor the loss on stage 2 pays, so money is still 500 until
        // the win on stage 2 adds the 200.
        p.applyResult(Stage.indexOfStage("Weapons Test"), true, 200);
        p.applyResult(2, false, 200);
        assertEquals(500, p.getMoney());
        p.applyResult(2, true, 200);
        assertEquals(700, p.getMoney());
        // winning Apprehension (stage 5) gives Lightning, Seeker and Sea Mine and resets money to the cash
        assertEquals(5, Stage.indexOfStage("Apprehension"));
        // Money is set to the 200 cash rather than raised to 900, and both lists hold exactly
        // these three weapons in this order.
        p.applyResult(5, true, 200);
        assertEquals(200, p.getMoney());
        assertEquals("20 26 13", types(p.getEquipped()));
        assertEquals("20 26 13", types(p.getLoadout()));
    }

    @Test
    public void stagesRegisterFindAndCount() {
        Stage old = Stage.getStage(3);
        Stage s = new Stage();
        s.key = old.key;
        s.name = "Replaced";
        s.unlocked = true;
        // Registering under an existing key takes over that index, and the stored stage ends up
        // locked even though it was set unlocked.
        Stage.register(s);
        assertSame(s, Stage.getStage(3));
        assertFalse(s.unlocked);
        // Lookup by name ignores case.
        assertEquals(3, Stage.indexOfStage("rEPLACED"));
        assertEquals(-1, Stage.indexOfStage(old.name));
        // Puts the original back at index 3, so the registry matches what the later checks here
        // expect.
        Stage.register(old);
        assertEquals(3, Stage.indexOfStage(old.name));
        assertEquals(10, Stage.indexOfStage("WEAPONS TEST"));
        assertEquals(-1, Stage.indexOfStage("No Such Stage"));
        // a body brings its parts along in the count
        s.addEntry(new Unit(45, 0, 0, -1));
        s.addEntry(new Unit(10, 0, 0, -1));
        s.addEntry(new Unit(10, 1, 0, -1));
        int[] expected = new int[64];
        expected[10] = expected[11] = 2;
        expected[45] = expected[46] = expected[47] = expected[48] = expected[49] = 1;
        assertArrayEquals(expected, s.countByType());
    }
}
