/*
 * Plays stages of the Overkill activity under Robolectric with the main looper stepped by hand, so
 * engine time moves only inside run calls. start destroys any earlier activity, initialises game
 * data and makes a fresh profile. It also writes the control method into shared preferences and
 * launches the stage through an intent with level and qmmode extras. Each test then ends loading
 * through the renderer and drives the game with touch, key, tilt or controller events. fired,
 * firstLive and toasted read back weapon readiness, live enemies and shown toasts, and tearDown
 * destroys the last controller.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sas.engine.Engine;
import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.entities.Sprite;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.pool.ActorPool;
import game.EnemyActor;
import game.GameInitializer;
import game.LevelController;
import game.SaveManager;

/**
 * A stage played in Overkill, started as the hangar starts it, and the game's other paths:
 * defeat, the weapon events, the options menu, BACK, pause, firing and steering by every method.
 */
@RunWith(RobolectricTestRunner.class)
public class OverkillTest {

    /**
     * Kept so start can destroy the previous activity and tearDown the last one.
     */
    private ActivityController<Overkill> controller;
    private Overkill game;

    /** A fresh career profile (cannon 0, rocket 7, and a mine 10 equipped), control method, stage. */
    private Overkill start(int level, int controlMethod) {
        // A test may call start twice, as the defeat test does, so the earlier activity is paused,
        // stopped and destroyed first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        // Weapon type 10 is equipped alongside the profile's cannon 0 and rocket 7.
        SaveManager.getCurrentProfile().equip(Hangar.findWeaponByType(10));
        // commit writes synchronously, so the control method is stored before the activity is
        // built below.
        app.getSharedPreferences("OvkPrefs", 0).edit().putInt("cmethod", controlMethod).commit();
        // qmmode false marks a career stage, and Debriefing later receives it back in its own
        // intent.
        Intent intent = new Intent(app, Overkill.class).putExtra("level", level).putExtra("qmmode", false);
        controller = Robolectric.buildActivity(Overkill.class, intent).setup();
        // Also stored in the field so touch, key and fired act on this activity.
        return game = controller.get();
    }

    @After
    public void tearDown() {
        // start destroys only earlier activities, so the one started last is released here.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper (one engine frame per 20 ms). */
    private static void run(long ms) {
        // idleFor advances Robolectric's clock, so run(500) covers 25 frames of 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean toasted(String text) {
        // Matches a shown toast with a custom view whose R.id.text view holds the given text.
        return ShadowToast.showedCustomToast(text, R.id.text);
    }

    /** A touch at a point of the 480x320 field, on the game's view. */
    private void touch(int action, float x, float y) {
        // The game's view is the first child of the content frame.
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Field coordinates are scaled to the view's real size; for example x 240 on a
        // 960-pixel-wide view lands at 480.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * view.getWidth() / 480, y * view.getHeight() / 320, 0));
    }

    private void key(int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Lets every slot cool down, gives the input and tells which of slots 1 and 2 fired. */
    private String fired(Runnable input) {
        // Waiting 2500 ms is meant to outlast every slot's cooldown, and the assert checks slots 1
        // and 2 are ready before the input.
        run(2500);
        AbstractWeapon[] w = game.playerShip._weapons;
        assertTrue(w[1].isReady() && w[2].isReady());
        input.run();
        // A slot that fired is no longer ready, so the result is "", "1", "2" or "12".
        return (w[1].isReady() ? "" : "1") + (w[2].isReady() ? "" : "2");
    }

    private static EnemyActor firstLive(int classType) {
        // Scans the actor pool's locked actors for the first one of the class type that is not
        // dead, returning null if none matches.
        for (Object o : ActorPool.getLockedActors()) {
            EnemyActor a = (EnemyActor) o;
            if (!a._dead && a._classType == classType) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void storyStageIsPlayedToVictoryAndDebriefing() throws Exception {
        start(0, 0);
        // loaded: the ship placed, the loadout mounted, the game waiting for the player
        assertEquals(80, game.playerShip._sprite._x, 0);
        assertEquals(130, game.playerShip._sprite._y, 0);
        assertEquals(0, game.playerShip._weapons[0]._classType);
        assertEquals(7, game.playerShip._weapons[1]._classType);
        assertEquals(10, game.playerShip._weapons[2]._classType);
        // Engine time stands still while the loading screen waits for the player; endLoading lets
        // it run.
        long time = Engine.getTime();
        run(500);
        assertEquals(time, Engine.getTime());
        Engine.getInstance().getRenderer().endLoading();

        // the stage's first drones come in from the right and cross leftwards
        run(1500);
        // Drones have class type 0; after 1.5 s the first should be on the right, past x 400, and
        // moving left.
        EnemyActor drone = firstLive(0);
        float x = drone._sprite._x;
        assertTrue(x > 400 && drone._sprite._velocityX < 0);
        run(500);
        assertTrue(drone._sprite._x < x);

        // Runs up to 600 steps of 100 ms, 60 s of engine time, and stops as soon as the completion
        // toast shows.
        for (int i = 0; i < 600 && !toasted("任务完成"); i++) {
            run(100);
        }
        assertTrue(toasted("任务完成"));
        // the cannon hit and killed drones, and the stage's cash went to the profile
        assertTrue(SaveManager.shotsHit > 0 && SaveManager.getKillCounts()[0] > 0);
        assertTrue(SaveManager.getCash() > 0);
        assertEquals(SaveManager.getCash(), SaveManager.getCurrentProfile().getMoney());

        // After the toast the game moves to Debriefing with result true, the same level and qmmode
        // false, and finishes.
        Intent next = StartAppTest.nextStarted(game, 10000);
        assertEquals(Debriefing.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("result", false));
        assertEquals(0, next.getIntExtra("level", -1));
        assertFalse(next.getBooleanExtra("qmmode", true));
        assertTrue(game.isFinishing());
    }

    @Test
    public void deathEndsTheStageInDefeat() throws Exception {
        start(1, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(500);
        // One hit of 100000 destroys the ship, and the failure toast shows without running the
        // looper.
        LevelController.applyDamage(100000, game.playerShip);
        assertTrue(toasted("任务失败"));
        Intent next = StartAppTest.nextStarted(game, 10000);
        assertEquals(Debriefing.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("result", true));
        assertEquals(1, next.getIntExtra("level", -1));

        // a survival stage counts as completed with the cash earned, even on defeat
        start(22, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(500);
        SaveManager.addCash(120);
        LevelController.applyDamage(100000, game.playerShip);
        // The 120 cash earned during play is recorded as stage 22's upgrade level even though the
        // ship died.
        assertEquals(120, SaveManager.getUpgradeLevel(22));
        next = StartAppTest.nextStarted(game, 10000);
        assertFalse(next.getBooleanExtra("result", true));
        assertTrue(next.getBooleanExtra("survival", false));
    }

    @Test
    public void weaponEventsUpgradeDisableAndReplaceTheSlots() {
        // Event 7 upgrades one slot per call in order 0, 1, 2: cannon 0 to 1, rocket 7 to 8, type
        // 10 to 11.
        start(22, 0);
        AbstractWeapon[] w = game.playerShip._weapons;
        // 7: each event steps the next slot up its chain, and the profile equips it
        game.handleGameEvent(7, null, null);
        assertEquals(1, w[0]._classType);
        assertTrue(SaveManager.getCurrentProfile().isInLoadout(Hangar.findWeaponByType(1)));
        game.handleGameEvent(7, null, null);
        assertEquals(8, w[1]._classType);
        game.handleGameEvent(7, null, null);
        assertEquals(11, w[2]._classType);
        assertTrue(toasted("加农炮升级") && toasted("火箭弹升级") && toasted("重型武器升级"));

        // Event 6 disables all three slots at once.
        game.handleGameEvent(6, null, null);
        assertTrue(w[0]._disabled && w[1]._disabled && w[2]._disabled);
        assertTrue(toasted("Error: weapons offline"));

        // Event 5 puts weapons 20, 26 and 13 in the slots and enables them again.
        game.handleGameEvent(5, null, null);
        assertEquals(20, w[0]._classType);
        assertEquals(26, w[1]._classType);
        assertEquals(13, w[2]._classType);
        assertFalse(w[0]._disabled || w[1]._disabled || w[2]._disabled);
        assertTrue(toasted("获得新武器"));
    }

    @Test
    public void optionsMenuOpensSettingsAndHelpCalibratesAndQuits() throws Exception {
        start(22, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(200);
        // Menu items 0 to 3 are Settings, Help, calibrate and quit; both screens get ingame, and
        // Settings also gets nodiff.
        shadowOf(game).clickMenuItem(0);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ingame", false) && next.getBooleanExtra("nodiff", false));
        shadowOf(game).clickMenuItem(1);
        next = shadowOf(game).getNextStartedActivity();
        assertEquals(Help.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ingame", false));

        // calibrating holds the game for 1.5 s of real time
        long start = System.currentTimeMillis();
        shadowOf(game).clickMenuItem(2);
        assertTrue(toasted("Hold in neutral position..."));
        long time = Engine.getTime();
        run(500);
        assertEquals(time, Engine.getTime());
        while (game._engine.isPaused() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
        }
        assertTrue(System.currentTimeMillis() - start >= 1400);
        run(100);
        assertTrue(Engine.getTime() > time);
        assertTrue(toasted("Calibration complete"));

        shadowOf(game).clickMenuItem(3);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backQuitsOnlyWhenPressedTwiceWithinThreeSeconds() {
        start(0, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(4000);
        // The first BACK only warns and leaves the game running.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(game.isFinishing());
        assertTrue(toasted("Press BACK again to quit"));
        run(3500);
        // 3500 ms later the warning has run out, so BACK warns again. Clearing the toasts makes
        // the assert see this new warning rather than the old one.
        ShadowToast.reset();
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(game.isFinishing());
        assertTrue(toasted("Press BACK again to quit"));
        run(1000);
        // Within a second of the warning, the next BACK quits.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseStopsEngineTimeAndResumeRestartsIt() {
        start(0, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(500);
        // Pausing the controller freezes engine time even though the looper keeps running.
        controller.pause();
        long time = Engine.getTime();
        run(1000);
        assertEquals(time, Engine.getTime());
        controller.resume();
        run(1000);
        assertTrue(Engine.getTime() > time);
    }

    @Test
    public void hudButtonsAndKeysFireRocketsAndMines() {
        start(0, 0);
        Engine.getInstance().getRenderer().endLoading();
        // the HUD's rocket and mine buttons sit 118 and 40 left of the field's right edge
        assertEquals("1", fired(() -> touch(MotionEvent.ACTION_DOWN, 362, 280)));
        assertEquals("2", fired(() -> touch(MotionEvent.ACTION_DOWN, 440, 280)));
        // DPAD_CENTER fires both slots and O and P fire one each; with qwertyLayout set, W and E
        // take over those roles.
        assertEquals("12", fired(() -> key(KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals("1", fired(() -> key(KeyEvent.KEYCODE_O)));
        assertEquals("2", fired(() -> key(KeyEvent.KEYCODE_P)));
        Settings.qwertyLayout = true;
        assertEquals("1", fired(() -> key(KeyEvent.KEYCODE_W)));
        assertEquals("2", fired(() -> key(KeyEvent.KEYCODE_E)));
    }

    @Test
    public void keysAndTouchSteerTheShip() {
        // Control method 1 is the method under which keys and touch steer here.
        start(0, 1);
        Engine.getInstance().getRenderer().endLoading();
        run(100);
        Sprite ship = game.playerShip._sprite;
        // a held key repeats and the ship speeds up downwards; it stops soon after release
        float y = ship._y;
        for (int i = 0; i < 10; i++) {
            // The last argument is a rising repeat count, so the engine sees one key held down and
            // repeating.
            game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, i));
            run(50);
        }
        assertTrue(ship._velocityY > 0 && ship._y > y + 20);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        run(100);
        // 100 ms after release the vertical speed is back to zero.
        assertEquals(0, ship._velocityY, 0);

        // a held touch up left pulls the ship there; lifting the finger stops it
        float x = ship._x;
        y = ship._y;
        // Point (20, 20) is near the field's top left, and the MOVE events repeat the held touch
        // every 50 ms.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 0; i < 10; i++) {
            run(50);
            touch(MotionEvent.ACTION_MOVE, 20, 20);
        }
        assertTrue(ship._x < x - 10 && ship._y < y - 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        // Lifting the finger stops both axes at once, before the looper runs again.
        assertEquals(0, ship._velocityX, 0);
        assertEquals(0, ship._velocityY, 0);
    }

    @Test
    public void tiltSteersTheShipWithTheTiltMethod() {
        // Control method 0 steers by tilt.
        start(0, 0);
        Engine.getInstance().getRenderer().endLoading();
        run(100);
        Sprite ship = game.playerShip._sprite;
        float x = ship._x, y = ship._y;
        for (int i = 0; i < 10; i++) {
            // Readings of x 1 and y 2 are fed in directly, ten times 50 ms apart, and move the
            // ship right and down.
            game.onAccelerometerChanged(1f, 2f, 0f);
            run(50);
        }
        assertTrue(ship._velocityX > 0 && ship._velocityY > 0);
        assertTrue(ship._x > x + 10 && ship._y > y + 10);
    }

    @Test
    public void controllerSteersFiresAndOpensTheMenu() {
        // Control method 2 takes its input from the controller's button and joystick events.
        start(0, 2);
        // any button ends the loading screen
        game.buttonPressed(new ButtonEvent(5));
        assertFalse(game._engine.getRenderer().isWaitingForInput());
        run(100);
        Sprite ship = game.playerShip._sprite;
        float x = ship._x, y = ship._y;
        // A joystick reading of (100, 100) sets the velocities at once, 350 across and 300 down; a
        // reading of (0, 0) stops the horizontal one.
        game.joystickMoved(new JoystickEvent(100, 100));
        assertEquals(350, ship._velocityX, 0);
        assertEquals(300, ship._velocityY, 0);
        run(200);
        assertTrue(ship._x > x + 30 && ship._y > y + 30);
        game.joystickMoved(new JoystickEvent(0, 0));
        assertEquals(0, ship._velocityX, 0);

        // Controller buttons 5 and 6 fire slots 1 and 2.
        assertEquals("1", fired(() -> game.buttonPressed(new ButtonEvent(5))));
        assertEquals("2", fired(() -> game.buttonPressed(new ButtonEvent(6))));

        // Button 8 pauses and button 9 resumes; one 20 ms frame lets each take effect.
        game.buttonPressed(new ButtonEvent(8));
        run(20);
        assertTrue(game._engine.isPaused());
        game.buttonPressed(new ButtonEvent(9));
        run(20);
        assertFalse(game._engine.isPaused());
    }
}
