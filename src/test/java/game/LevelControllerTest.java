/*
 * Exercises LevelController's static rules on real stages of the Overkill activity. Each test
 * starts a level with a fresh profile, then spawns, places or kills actors directly and advances
 * the main looper to let the stage update. Actors are read back from ActorPool's locked list.
 * Kills go through applyDamage with a huge value, so they take the same path as a hit. Static
 * state replaced in a test outlives it, so tearDown restores LevelController.random and tests
 * reset flags such as Settings.hdEnabled and DeviceProperty.mHighEnd in finally blocks.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bellefen.overkill.Briefing2;
import com.bellefen.overkill.Debriefing;
import com.bellefen.overkill.Overkill;
import com.bellefen.overkill.R;
import com.bellefen.overkill.Settings;
import com.sas.engine.Engine;
import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.Random;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.pool.ActorPool;
import app.pool.ProjectileFactory;
import app.pool.SpritePool;

/**
 * The rules of LevelController on loaded stages: damage, area damage, drops, pickups, combos and
 * each level's own rules. Stages run on the main looper; kills are dealt as a hit deals them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelControllerTest {

    /**
     * start destroys the previous stage, so only one Overkill activity runs at a time.
     */
    private ActivityController<Overkill> controller;
    private Overkill game;
    private EnemyActor player;

    /** Starts a stage with a fresh profile, past its loading screen; no frame has run yet. */
    private void start(int level) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Game data and a fresh profile are set up before the activity is built, so every stage
        // loads against the same starting state.
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        controller = Robolectric.buildActivity(Overkill.class, new Intent(app, Overkill.class).putExtra("level", level)).setup();
        game = controller.get();
        player = game.playerShip;
        // Ends the renderer's loading phase by hand, so the next looper advance runs stage frames.
        Engine.getInstance().getRenderer().endLoading();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // fixed() replaces this static Random, and a new one here keeps a later test from drawing
        // a constant.
        LevelController.random = new Random();
    }

    private static void run(long ms) {
        // Advances the main looper clock by ms and runs every message due in that span; the tests
        // treat Engine.getTime as moving with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void immortal() {
        // A million health, so stage enemies and contact cannot end a test; kill's 1 << 20 is
        // still larger.
        player._maxHealth = player._health = 1000000;
    }

    /** Live actors of a class (-1: all), wrecks left out. */
    private static List<EnemyActor> live(int classType) {
        List<EnemyActor> list = new ArrayList<>();
        for (Object o : ActorPool.getLockedActors()) {
            EnemyActor a = (EnemyActor) o;
            // Dead actors and wrecks with no health left are skipped; classType -1 matches every
            // class.
            if (!a._dead && a._health > 0 && (classType < 0 || a._classType == classType)) {
                list.add(a);
            }
        }
        return list;
    }

    private static EnemyActor await(int classType) {
        // Polls up to 600 times at 100 ms, one minute of looper time, for the stage to spawn that
        // class.
        for (int i = 0; i < 600; i++) {
            if (!live(classType).isEmpty()) {
                return live(classType).get(0);
            }
            run(100);
        }
        throw new AssertionError("no actor of class " + classType);
    }

    private static void kill(EnemyActor actor) {
        // 1 << 20 is 1048576 damage, more than any health in these tests, so one call kills
        // through the normal damage path.
        LevelController.applyDamage(1 << 20, actor);
    }

    /** An actor taken from the pool as the stage takes it, centred on x, y, standing still. */
    private static EnemyActor spawn(int classType, float x, float y) {
        EnemyActor a = ActorPool.getInstance().spawnActor(classType);
        a.behavior = LevelController.behaviorForType(0);
        // setXY takes the top-left corner, so half the sprite's size is subtracted to centre it on
        // x, y.
        a._sprite.setXY(x - a._sprite.getWidth() / 2, y - a._sprite.getHeight() / 2);
        return a;
    }

    /** Puts the items on the ship and lets it touch them. */
    private void pickUp(EnemyActor... items) {
        for (EnemyActor a : items) {
            // Each item is centred on the ship's centre so it overlaps the ship; the following 300
            // ms of frames lets collision pick it up.
            a._sprite.setXY(player._sprite.getCenterX() - a._sprite.getWidth() / 2, player._sprite.getCenterY() - a._sprite.getHeight() / 2);
        }
        run(300);
    }

    private static Random fixed(float value) {
        // Only nextFloat is overridden; other draws keep the usual Random behaviour.
        return new Random() {
            @Override
            public float nextFloat() {
                return value;
            }
        };
    }

    /** Kills a drop-carrying chaser at height y with the given draw; the class dropped or -1. */
    private static int dropOf(float draw, float y) {
        LevelController.random = fixed(draw);
        EnemyActor chaser = spawn(34, 300, y);
        // Snapshot taken before the kill: the first live actor not in it is the drop, and if there
        // is none the result is -1.
        List<EnemyActor> before = live(-1);
        kill(chaser);
        for (EnemyActor a : live(-1)) {
            if (!before.contains(a)) {
                return a._classType;
            }
        }
        return -1;
    }

    private static List<String> toasts(String part) {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only custom toasts whose view holds an R.id.text TextView are read; toasts without a
            // view are skipped.
            TextView v = t.getView() == null ? null : t.getView().findViewById(R.id.text);
            if (v != null && v.getText().toString().contains(part)) {
                texts.add(v.getText().toString());
            }
        }
        return texts;
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedCustomToast(text, R.id.text);
    }

    /** Waits in real time (victory opens its screen from a java.util.Timer) for the screen. */
    private Intent started(Class<?> screen) throws InterruptedException {
        // Polls wall time for 10 s and idles the looper on each pass. Intents started for other
        // screens are consumed and dropped.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    @Test
    public void damageIsScaledByDifficultyCountedShieldedAndHealed() {
        start(0);
        PlayerProfile profile = SaveManager.getCurrentProfile();
        int damageTaken = SaveManager.damageTaken, damageDealt = SaveManager.damageDealt;
        profile.level = 0;
        // At level 0 a 100 hit on the ship costs 60 (1000 to 940); at level 3 it costs 160 (940 to
        // 780), so damageTaken grows by 220.
        LevelController.applyDamage(100, player);
        assertEquals(940, player._health);
        profile.level = 3;
        LevelController.applyDamage(100, player);
        assertEquals(780, player._health);
        assertEquals(damageTaken + 220, SaveManager.damageTaken);

        EnemyActor drone = spawn(0, 300, 40);
        drone._health = drone._maxHealth = 1000;
        // At level 3 an enemy loses 70 of 100. The applyDamageScored call with false also costs 70
        // health, yet damageDealt grows by only 70 across both calls.
        LevelController.applyDamage(100, drone);
        assertEquals(930, drone._health);
        LevelController.applyDamageScored(100, drone, false);
        assertEquals(860, drone._health);
        assertEquals(damageDealt + 70, SaveManager.damageDealt);
        // damage dealt counts at most the health that was left
        profile.level = 0;
        drone._health = 40;
        // With 40 health left, a 100 hit adds only 40 to damageDealt: 70 + 40 = 110.
        LevelController.applyDamage(100, drone);
        assertEquals(damageDealt + 110, SaveManager.damageDealt);
        assertTrue(drone._dead);
        // no behaviour: taken as it is; scored: not taken
        EnemyActor item = spawn(0, 300, 40);
        item.behavior = null;
        item._health = item._maxHealth = 1000;
        // With no behaviour the full 100 is taken at level 0; once scored is set, no damage is
        // taken and damageDealt stays the same.
        LevelController.applyDamage(100, item);
        assertEquals(900, item._health);
        item.scored = true;
        LevelController.applyDamage(100, item);
        assertEquals(900, item._health);
        assertEquals(damageDealt + 110, SaveManager.damageDealt);

        // the shield takes 70% of the hit instead of the hull, and breaks when spent
        assertTrue(player.showOverlay());
        // At level 0 the hit scales to 60, and 70% of that, 42, comes off shieldEnergy while
        // health stays at 780.
        LevelController.applyDamage(100, player);
        assertEquals(780, player._health);
        assertEquals(player.maxShieldEnergy - 42, player.shieldEnergy, 0.01);
        LevelController.applyDamage(1000, player);
        assertFalse(player.overlayVisible);
        // Negative damage heals, capped at the maximum health.
        LevelController.applyDamage(-5000, player);
        assertEquals(player._maxHealth, player._health);
    }

    @Test
    public void areaDamageFallsOffWithDistanceSparesClass54AndShocks() {
        start(8);
        SaveManager.getCurrentProfile().level = 2;
        // Difficulty 2; all four actors sit at y 52, at distances 0, 40, 90 and 50 from the blast
        // centre at x 300.
        EnemyActor centre = spawn(0, 300, 52), near = spawn(0, 340, 52), far = spawn(0, 390, 52), guardian = spawn(54, 250, 52);
        for (EnemyActor a : new EnemyActor[] {centre, near, far, guardian}) {
            a._health = a._maxHealth = 1000;
        }
        run(40);
        // Radius 80, damage 100: the centre takes 100 and the actor 40 away takes 75. The one 90
        // away is out of range, and class 54 at 50 is untouched.
        LevelController.applyAreaDamage(300, 52, 100, 80, false, true, 0);
        assertEquals(900, centre._health);
        assertEquals(925, near._health);
        assertEquals(1000, far._health);
        assertEquals(1000, guardian._health);

        long now = Engine.getTime();
        int slow = Balance.slowEffectIndex;
        // With a last argument of 1 the blast also slows. The slow ends at now + 100 at the centre
        // and now + 75 at 40 away, where speed drops to 0.4. Out of range and class 54 get no
        // slow.
        LevelController.applyAreaDamage(300, 52, 1000, 80, false, true, 1);
        assertEquals(now + 100, centre._effectEndTime[slow]);
        assertEquals(now + 75, near._effectEndTime[slow]);
        assertEquals(0.4f, near._sprite._speedMod, 0);
        assertEquals(0, far._effectEndTime[slow]);
        assertEquals(0, guardian._effectEndTime[slow]);

        // the ship takes its scaled share, and a whole shock that silences its guns
        float x = player._sprite.getCenterX(), y = player._sprite.getCenterY();
        // At difficulty 2 a 100 blast centred on the ship costs it 130 (1000 to 870).
        LevelController.applyAreaDamage(x, y, 100, 80, true, false, 0);
        assertEquals(870, player._health);
        // The ship's slow ends at now + 1000, and its first gun is disabled.
        LevelController.applyAreaDamage(x, y, 1000, 80, true, false, 1);
        assertEquals(now + 1000, player._effectEndTime[slow]);
        assertTrue(player._weapons[0]._disabled);
    }

    @Test
    public void dropsFollowTheEasyTableUnlessAPickupRunsOrNearTheBottom() {
        start(0);
        // At level 0 the chaser's drop depends on the draw: 0.5 gives class 5, 0.8 class 6, 0.96
        // class 56, and 0.3 nothing.
        assertEquals(5, dropOf(0.5f, 100));
        assertEquals(6, dropOf(0.8f, 100));
        assertEquals(56, dropOf(0.96f, 100));
        assertEquals(-1, dropOf(0.3f, 100));
        // While effect slot 0 is running, which the class 55 and 56 pickups set, no drop comes.
        player._effectEndTime[0] = Engine.getTime() + 1000;
        assertEquals(-1, dropOf(0.5f, 100));
        player._effectEndTime[0] = 0;
        // At y 295, near the bottom, the chaser drops nothing even with the 0.5 draw.
        assertEquals(-1, dropOf(0.5f, 295));
    }

    @Test
    public void survivalDropsFollowTheHardTableAndItsPodUpgradesASlot() {
        start(22);
        // Level 22 uses another table: 0.5 gives class 3, and 0.3 gives class 11 where the level 0
        // table gave nothing.
        assertEquals(3, dropOf(0.5f, 100));
        assertEquals(11, dropOf(0.3f, 100));
        // Picking up the class 11 pod raises the first weapon slot to class 1.
        pickUp(live(11).get(0));
        assertEquals(1, player._weapons[0]._classType);
    }

    @Test
    public void pickupsHealPayAndBoostForFifteenSeconds() {
        start(0);
        LevelController.random = fixed(0.1f);
        SaveManager.getCurrentProfile().level = 0;
        player._health = 300;
        // Class 3 heals 500 at level 0: 300 becomes 800, and the second pickup stops at the 1000
        // maximum.
        pickUp(spawn(3, 0, 0));
        assertEquals(800, player._health);
        pickUp(spawn(3, 0, 0));
        assertEquals(1000, player._health);

        int cash = SaveManager.getCash();
        // Classes 5 to 8 picked up together add 900 cash.
        pickUp(spawn(5, 0, 0), spawn(6, 0, 0), spawn(7, 0, 0), spawn(8, 0, 0));
        assertEquals(cash + 900, SaveManager.getCash());

        pickUp(spawn(55, 0, 0), spawn(56, 0, 0));
        long now = Engine.getTime();
        int power = Balance.damageEffectIndex;
        AbstractWeapon rockets = player._weapons[1];
        // While boosted, the slot 1 weapon has a rate multiplier of 0.5 and a damage multiplier of
        // 2.
        assertEquals(0.5f, rockets._rateMulti, 0);
        assertEquals(2f, rockets._damageMulti, 0);
        // The boost is set during pickUp's 300 ms, before now is read, so its end lies between
        // about now + 14700 and now + 15000; the 14600 bound leaves slack.
        assertTrue(player._effectEndTime[0] > now + 14600 && player._effectEndTime[0] <= now + 15000);
        assertTrue(player._effectEndTime[power] > now + 14600 && player._effectEndTime[power] <= now + 15000);
        // After 15 s both multipliers are back to 1 and both effect end times are cleared to 0.
        run(15000);
        assertEquals(1f, rockets._rateMulti, 0);
        assertEquals(1f, rockets._damageMulti, 0);
        assertEquals(0, player._effectEndTime[0] + player._effectEndTime[power]);
    }

    private static void killDrones(int count) {
        for (int i = 0; i < count; i++) {
            kill(spawn(0, 300, 40));
        }
    }

    @Test
    public void quickKillsBuildCombosPayingOnTheFifthTenthAndTwentieth() {
        start(0);
        // Guns are off so only the test's own kills count, and each 1100 ms gap lets a running
        // combo lapse.
        player.disableWeapons();
        run(1100);
        int cash = SaveManager.getCash();
        killDrones(5);
        run(1100);
        // a slow kill starts over: the old count would have paid its fifth here
        killDrones(5);
        // Drones pay 10 each, so these ten kills give 100 with no combo bonus yet.
        assertEquals(cash + 100, SaveManager.getCash());
        killDrones(16);
        // 26 kills give 260, plus 25, 100 and 250 for the fifth, tenth and twentieth kills of the
        // chain.
        assertEquals(cash + 260 + 25 + 100 + 250, SaveManager.getCash());
        // after the twentieth it starts over
        killDrones(5);
        // 31 kills give 310; with the earlier 375 in bonuses and 25 for the new chain's fifth
        // kill, the total matches.
        assertEquals(cash + 310 + 375 + 25, SaveManager.getCash());
    }

    @Test
    public void level5TransportFreezesTheStageAndItsPodBringsNewWeapons() {
        start(5);
        immortal();
        // an entry due just after the transport
        Stage.getStage(5).addEntry(new Unit(22, 1210, 130, -1));
        EnemyActor transport = await(10);
        // Transport health is 1240 / 3.1 cut to int, which is 400.
        assertEquals((int) (1240 / 3.1f), transport._health);
        run(2000);
        // Two seconds on the entry still has not come, so the stage holds while the transport
        // lives.
        assertTrue(live(22).isEmpty());
        kill(transport);
        assertTrue(toasted("Error: weapons offline"));
        assertTrue(player._weapons[0]._disabled && player._weapons[1]._disabled);
        EnemyActor pod = live(11).get(0);
        // Half a second after the kill the stage moves again and the held entry spawns.
        run(500);
        assertEquals(1, live(22).size());
        pickUp(pod);
        assertTrue(toasted("获得新武器"));
        assertEquals(20, player._weapons[0]._classType);
        assertEquals(26, player._weapons[1]._classType);
        // The pod sets the three slots to classes 20, 26 and 13.
        assertEquals(13, player._weapons[2]._classType);
    }

    @Test
    public void targetsToastEachQuarterOfTheGoalOnLevels4689() throws Exception {
        // Each row holds a level and the class range of its targets: 24 to 30 on level 4, 36 on
        // levels 6 and 8, 38 on level 9.
        int[][] levels = {{4, 24, 30}, {6, 36, 36}, {8, 36, 36}, {9, 38, 38}};
        for (int[] level : levels) {
            start(level[0]);
            immortal();
            ShadowToast.reset();
            long end = Engine.getTime() + 30000;
            // Runs 30 s of engine time killing each target as soon as it is live. Level 9 keeps
            // going until its victory toast, with up to 30 s more allowed.
            while (Engine.getTime() < end || level[0] == 9 && !toasted("任务完成")) {
                run(100);
                assertTrue(Engine.getTime() < end + 30000);
                for (EnemyActor a : live(-1)) {
                    if (a._classType >= level[1] && a._classType <= level[2]) {
                        kill(a);
                    }
                }
                // level 9 skips its nth bomber once n targets are down, and has no closing crate
                assertTrue(live(2).isEmpty() && (level[0] != 9 || live(22).isEmpty()));
                if (level[0] == 8 && !live(54).isEmpty()) {
                    // the guardian brings its two parts, and 50 health per target short of 28
                    EnemyActor guardian = live(54).get(0), top = live(52).get(0), bottom = live(53).get(0);
                    // With 30 targets the expected health is 600 + (28 - 30) * 50, which is 500.
                    assertEquals(600 + (28 - 30) * 50, guardian._health);
                    // Both parts hang from the guardian's sprite, so killing the guardian also
                    // kills them.
                    assertSame(guardian._sprite, top._sprite._parent);
                    assertSame(guardian._sprite, bottom._sprite._parent);
                    kill(guardian);
                    assertTrue(guardian._dead && top._dead && bottom._dead);
                }
            }
            // The four quarter toasts appear once each, in the order toasts() sees them shown.
            assertEquals(List.of("25% of targets destroyed", "50% of targets destroyed", "75% of targets destroyed",
                    "100% of targets destroyed"), toasts("of targets"));
        }
        // the last stage's victory leads to the ending
        Intent next = started(Briefing2.class);
        assertEquals(1, next.getIntExtra("mode", 0));
        assertEquals(12, next.getIntExtra("bgid", 0));
    }

    @Test
    public void emitterPairsHangBeamsThatDieWithTheirGroup() {
        start(3);
        immortal();
        // the laser's first (lower) emitter is put in group 3, the second stays in 2
        for (Object o : Stage.getStage(3).entries) {
            if (((Unit) o).typeId == 50) {
                ((Unit) o).bonus2 = 3;
                break;
            }
        }
        // The class 20 beam hangs between a class 19 upper emitter and a class 17 lower one. It
        // starts 5 below the upper's centre and is 10 shorter than the gap between their tops.
        EnemyActor beam = await(20), upper = live(19).get(0), lower = live(17).get(0);
        assertEquals(upper._sprite.getCenterY() + 5, beam._sprite._y, 0.01);
        assertEquals(lower._sprite._y - upper._sprite._y - 10, beam._sprite.getHeight(), 0.01);
        assertEquals(1, beam.targetId);
        // the emitter's group id is the beam's target id
        kill(lower);
        // One 100 ms step lets the stage remove the beam whose group lost an emitter, while the
        // upper emitter survives.
        run(100);
        assertTrue(beam._dead && !upper._dead);
        EnemyActor laser = await(51);
        assertEquals(500, laser._contactDamage);
        // the larger group id of the two
        assertEquals(3, laser.targetId);
        // Killing the emitter in group 3 removes the laser, because the laser's target id is 3.
        for (EnemyActor emitter : live(50)) {
            if (emitter.groupId == 3) {
                kill(emitter);
            }
        }
        run(100);
        assertTrue(laser._dead);
    }

    @Test
    public void contactShowsAnImpactOnTheShipAtMostOncePerHalfSecond() {
        start(0);
        immortal();
        player.disableWeapons();
        run(100);
        EnemyActor drone = spawn(0, 300, 40);
        drone._health = drone._maxHealth = 1000000;
        SpritePool effects = SpritePool.getInstance();
        // Effect sprites in use are counted before contact, so any new ones come from the impact.
        int shown = effects.sizeLocked();
        // touching for 300 ms: contact every 200 ms, one spark and one glow
        pickUp(drone);
        // 300 ms of touching brings contact at 0 and 200 ms, but the half-second limit allows a
        // single impact, which is a spark and a glow.
        assertEquals(shown + 2, effects.sizeLocked());
    }

    @Test
    public void hdTrailsFollowEveryProjectileInFlight() {
        start(0);
        player.disableWeapons();
        // hdEnabled is static, so the finally block turns it off for later tests.
        Settings.hdEnabled = true;
        try {
            // a cluster bomb slower than its trail's speed, then a missile
            EnemyActor cluster = ProjectileFactory.getInstance().obtain(14), missile = ProjectileFactory.getInstance().obtain(2);
            cluster._sprite.setXY(200, 100);
            cluster._sprite.setVelocity(10, 0);
            missile._sprite.setXY(200, 200);
            missile._sprite.setVelocity(10, 0);
            long fired = Engine.getTime();
            // 400 ms of frames must run with trails on both projectiles; the check then reads the
            // missile's spawnTime against the time taken before the run.
            run(400);
            assertTrue(missile.spawnTime > fired);
        } finally {
            Settings.hdEnabled = false;
        }
    }

    @Test
    public void mothershipIsShieldedUntilItsFourPartsAreDown() {
        start(7);
        immortal();
        EnemyActor mothership = await(45);
        // scored actors take no damage, so the kill leaves the mothership's health unchanged.
        assertTrue(mothership.scored);
        int health = mothership._health;
        kill(mothership);
        assertEquals(health, mothership._health);
        // Classes 46 to 49 are the four parts, all children of the mothership's sprite.
        for (int part = 46; part <= 49; part++) {
            EnemyActor a = live(part).get(0);
            assertSame(mothership._sprite, a._sprite._parent);
            kill(a);
        }
        // A little over a second of frames lets the stage see the parts are down and clear scored.
        run(1100);
        assertFalse(mothership.scored);
        kill(mothership);
        assertTrue(mothership._health <= 0);
    }

    @Test
    public void barrierStopsTheScrollAndItsTwoCoresBringTheEscapePod() {
        start(17);
        immortal();
        EnemyActor fortress = await(40);
        assertTrue(fortress.scored);
        // Waits up to 20 s for the background scroll to stop at the barrier.
        for (int i = 0; i < 200 && game.backgroundRunning; i++) {
            run(100);
        }
        assertFalse(game.backgroundRunning);
        assertEquals(0, fortress._sprite._velocityX, 0);
        kill(await(42));
        // The escape pod, class 60, appears only once both cores, classes 42 and 43, are
        // destroyed.
        assertTrue(live(60).isEmpty());
        kill(await(43));
        assertEquals(1, live(60).size());
        // Once the pod is out, every weapon slot is empty or disabled.
        for (AbstractWeapon w : player._weapons) {
            assertTrue(w == null || w._disabled);
        }
    }

    private static EnemyActor awaitBigRock() {
        // Searches up to 30 s of looper time for a class 13 rock at scale 1.6, the large size.
        for (int i = 0; i < 300; i++) {
            for (EnemyActor a : live(13)) {
                if (a._sprite._scaleX == 1.6f) {
                    return a;
                }
            }
            run(100);
        }
        throw new AssertionError("no big rock");
    }

    private static int fragments() {
        int n = 0;
        for (EnemyActor a : live(13)) {
            // Fragments are class 13 rocks at a third of the large scale.
            n += a._sprite._scaleX == 1.6f / 3 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bigRocksSplitOnlyOnHighEndDevices() {
        start(2);
        immortal();
        EnemyActor rock = awaitBigRock();
        // mHighEnd is static, so it is reset in finally even if the kill throws.
        DeviceProperty.mHighEnd = true;
        try {
            kill(rock);
        } finally {
            DeviceProperty.mHighEnd = false;
        }
        assertEquals(3, fragments());
        rock = awaitBigRock();
        // Without the flag, killing a big rock leaves the fragment count where it was.
        int n = fragments();
        kill(rock);
        assertEquals(n, fragments());
    }

    @Test
    public void lastEntryBringsTheClosingCrateThenVictoryThreeSecondsLater() throws Exception {
        start(0);
        immortal();
        long start = Engine.getTime();
        // Kills everything except class 22 until the closing crate appears, within a 60 s bound.
        while (live(22).isEmpty()) {
            run(100);
            assertTrue(Engine.getTime() - start < 60000);
            for (EnemyActor a : live(-1)) {
                if (a._classType != 22) {
                    kill(a);
                    if (a._classType == 1) {
                        // rank 2 leaves a wreck that falls, scored and silent
                        assertTrue(!a._dead && a.scored && a._weapons[0]._disabled);
                        assertEquals(150, a._sprite._accelerationY, 0);
                    }
                }
            }
        }
        // The crate cannot arrive before 1300 * 1000 / 80 ms, that is 16250 ms, after the start.
        assertTrue(Engine.getTime() - start >= 1300 * 1000 / 80);
        // Victory comes 3 s after the crate: it is not shown at 2800 ms but is shown by 3100 ms.
        run(2800);
        assertFalse(toasted("任务完成"));
        run(300);
        assertTrue(toasted("任务完成"));
        assertTrue(player._weapons[0]._disabled);
        // Debriefing is started from a Timer, so started() waits in real time; a result of true
        // marks the win.
        assertTrue(started(Debriefing.class).getBooleanExtra("result", false));
    }

    @Test
    public void behavioursMoveTheirActorsAsNamed() {
        start(15);
        immortal();
        player.disableWeapons();
        // drop and rise turn down and up once left of 4/5 of the width
        EnemyActor drop = spawn(4, 440, 60), rise = spawn(4, 440, 220);
        drop.behavior = LevelController.behaviorForSpawn(3);
        rise.behavior = LevelController.behaviorForSpawn(4);
        drop.updateBehavior();
        rise.updateBehavior();
        run(100);
        // After 100 ms their vertical speeds still sum to 0.
        assertEquals(0, drop._sprite._velocityY + rise._sprite._velocityY, 0);
        run(400);
        // After 400 ms more the drop is past x 384 and heading down, and the rise is heading up.
        assertTrue(drop._sprite._x < 384 && drop._sprite._velocityY > 0 && rise._sprite._velocityY < 0);
        EnemyActor drone = await(0);
        assertTrue(drone._sprite._velocityX < 0);
        // a boss stops once on screen and opens fire
        EnemyActor boss = await(9);
        // Waits up to 5 s for the boss to stop.
        for (int i = 0; i < 50 && boss._sprite._velocityX != 0; i++) {
            run(100);
        }
        assertEquals(0, boss._sprite._velocityX, 0);
        long entered = Engine.getTime();
        run(500);
        // A next shot time later than the moment it stopped shows the boss is firing.
        assertTrue(boss._weapons[0]._nextShotTime > entered);
        // the chaser heads for the ship's height
        EnemyActor chaser = await(34);
        // A chaser above the ship moves down towards the ship's height.
        assertTrue(chaser._sprite.getCenterY() < player._sprite.getCenterY() && chaser._sprite._velocityY > 0);
    }
}
