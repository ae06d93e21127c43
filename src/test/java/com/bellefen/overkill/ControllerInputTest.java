/*
 * Checks how ControllerInput turns keys, touches, tilt, trackball moves and direct speeds into the
 * velocity of a separate Sprite. setUp builds the game activity only to borrow the player ship's
 * texture, then sets every static Settings flag and the accelerometer inversion the tests rely on.
 * Each helper sets Engine._time before calling the input, so the time between calls comes only
 * from the chosen timestamps.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sas.engine.Accelerometer;
import com.sas.engine.Engine;
import com.sas.engine.entities.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.GameInitializer;
import game.SaveManager;

/**
 * The steering rules of ControllerInput on a ship-sized sprite (80x40, centre 140,120), on the
 * engine clock set by hand: no frames run.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerInputTest {

    /**
     * Tolerance for float speeds; exact checks use 0.
     */
    private static final float D = 0.01f;
    private Sprite ship;
    private ControllerInput input;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        Overkill game = Robolectric.buildActivity(Overkill.class, new Intent(app, Overkill.class)).setup().get();
        // Only the texture is reused; ControllerInput steers this sprite, not the game's ship.
        ship = new Sprite(100, 100, game.playerShip._sprite.getTexture());
        input = new ControllerInput();
        input.setSprite(ship);
        Settings.sensitivity = 1;
        Settings.deadzone = 25;
        Settings.touchControl = true;
        Settings.tiltControl = false;
        Settings.qwertyLayout = false;
        Accelerometer.mInvert = false;
        // Each test's first input uses this same time, so it spans no time and changes nothing, as
        // the first assertion shows.
        Engine._time = 100000;
    }

    private void press(int keyCode, long time) {
        Engine._time = time;
        input.onKeyDown(keyCode);
    }

    private void touch(int x, int y, long time) {
        Engine._time = time;
        input.applyTouchImpulse(x, y);
    }

    private void tilt(float x, float y, long time) {
        Engine._time = time;
        input.applyTilt(x, y);
    }

    @Test
    public void keysAccelerateTowardsTheirTargetWithinLimits() {
        // the first press starts the clock; x then gains 2040/s up to 0.12 of that
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100000);
        assertEquals(0, ship._velocityX, D);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100050);
        // 50 ms at 2040/s adds 102; another 50 ms gives 204.
        assertEquals(102, ship._velocityX, D);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100100);
        assertEquals(204, ship._velocityX, D);
        press(KeyEvent.KEYCODE_D, 100150);
        // Another 102 would give 306, but x stops at 0.12 x 2040 = 244.8; D steers like
        // DPAD_RIGHT.
        assertEquals(244.8f, ship._velocityX, D);
        // y gains 1700/s; with sensitivity 2 both axes stop at their top speed
        Settings.sensitivity = 2;
        // This first W press shares the last key's time and only starts y's clock; 100 ms later y
        // is -170.
        press(KeyEvent.KEYCODE_W, 100150);
        press(KeyEvent.KEYCODE_W, 100250);
        assertEquals(-170, ship._velocityY, D);
        // A full second would add 1700, but y stops at -340, and x, resuming from 244.8, stops at
        // 408: sensitivity 2 raises both caps.
        press(KeyEvent.KEYCODE_W, 101250);
        assertEquals(-340, ship._velocityY, D);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 101250);
        assertEquals(408, ship._velocityX, D);
        // a target under the deadzone counts as 0: the ship slows down
        Settings.sensitivity = 1;
        Settings.deadzone = 300;
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 101300);
        // With the target counted as 0, 50 ms pulls x down by 102, from 408 to 306.
        assertEquals(306, ship._velocityX, D);
        // the other layout steers with I, K, J, L
        Settings.qwertyLayout = true;
        Settings.deadzone = 25;
        press(KeyEvent.KEYCODE_K, 101350);
        // K pushes downwards: 100 ms since the last y press adds 170 to -340.
        assertEquals(-170, ship._velocityY, D);
    }

    @Test
    public void touchImpulseIsQuarteredAndZeroedNearTheShip() {
        Settings.sensitivity = 0.2f;
        // Targets far right of and below the centre; a second later both axes sit at their top
        // speeds, 408 and 340.
        touch(400, 300, 100000);
        touch(400, 300, 101000);
        assertEquals(408, ship._velocityX, D);
        assertEquals(340, ship._velocityY, D);
        // within a width (x) or half a height (y) of the centre: a quarter of 1.5 x 2040 / 1700
        touch(200, 135, 102000);
        // 153 = 0.25 x 1.5 x 408 and 127.5 = 0.25 x 1.5 x 340, because dx 60 is under the width 80
        // and dy 15 is under half the height, 20.
        assertEquals(153, ship._velocityX, D);
        assertEquals(127.5f, ship._velocityY, D);
        // within half a width or a quarter of a height: nothing
        touch(160, 125, 103000);
        // dx 20 is under half the width and dy 5 under a quarter of the height, so both targets
        // are 0.
        assertEquals(0, ship._velocityX, D);
        assertEquals(0, ship._velocityY, D);
        touch(0, 0, 104000);
        assertEquals(-408, ship._velocityX, D);
        assertEquals(-340, ship._velocityY, D);
    }

    @Test
    public void releaseStopsTheAxisAfter50msAndIdleShipsSlowDown() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100000);
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100050);
        input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        Engine._time = 100090;
        input.update();
        // 40 ms after the release the axis still moves; at 60 ms it has stopped.
        assertTrue(ship._velocityX > 0);
        Engine._time = 100110;
        input.update();
        assertEquals(0, ship._velocityX, 0);
        // without touch control a release leaves the speed alone
        Settings.touchControl = false;
        // 150 ms since the last press would add 306, capped at 244.8, and that speed survives the
        // release and an update 200 ms later.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 100200);
        input.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
        Engine._time = 100400;
        input.update();
        assertEquals(244.8f, ship._velocityX, D);

        // a trackball push, then each idle pass keeps 70% until under 30 (x) / 20 (y)
        Settings.touchControl = true;
        ship.setVelocity(0, 0);
        input.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.54f, 0.36f, 0));
        assertEquals(300, ship._velocityX, D);
        assertEquals(200, ship._velocityY, D);
        Engine._time = 101000;
        input.update();
        // One idle update keeps 70%: 300 to 210 and 200 to 140.
        assertEquals(210, ship._velocityX, D);
        assertEquals(140, ship._velocityY, D);
        for (int i = 0; i < 5; i++) {
            input.update();
        }
        // Five more passes multiply by 0.7^5 = 0.16807: 210 to 35.29 and 140 to 23.53.
        assertEquals(35.29f, ship._velocityX, D);
        assertEquals(23.53f, ship._velocityY, D);
        input.update();
        // One more pass would give 24.7 and 16.47, under 30 and 20, so both snap to 0.
        assertEquals(0, ship._velocityX, 0);
        assertEquals(0, ship._velocityY, 0);
    }

    @Test
    public void tiltAndControllerSetTheSpeed() {
        // ty steers x (halved, doubled at 45 degrees of rotation), tx steers y
        tilt(1, 2, 100000);
        tilt(1, 2, 101000);
        // A second after the first tilt the speeds settle at 100 and 200; with rotation 135 the
        // same tilt gives x 200.
        assertEquals(100, ship._velocityX, D);
        assertEquals(200, ship._velocityY, D);
        input.setOrientation(0, 0, 135);
        tilt(1, 2, 102000);
        assertEquals(200, ship._velocityX, D);
        // an inverted accelerometer flips x when the stored tilts and ty share a sign
        Accelerometer.mInvert = true;
        input.setOrientation(-1, -1, 0);
        tilt(1, -2, 103000);
        // ty -2 and the stored -1, -1 are all negative, so x is flipped to +100.
        assertEquals(100, ship._velocityX, D);
        // a key takes over from tilt
        press(KeyEvent.KEYCODE_DPAD_LEFT, 103000);
        tilt(0, 0, 104000);
        // The LEFT press at the same instant spans no time, and the later zero tilt is ignored,
        // leaving x at 100.
        assertEquals(100, ship._velocityX, D);

        Settings.sensitivity = 0.5f;
        input.setVelocity(350, -300);
        // setVelocity scales by sensitivity at once: 350 x 0.5 = 175 and -300 x 0.5 = -150.
        assertEquals(175, ship._velocityX, 0);
        assertEquals(-150, ship._velocityY, 0);
        input.setVelocity(0, 0);
        assertEquals(0, ship._velocityX, 0);
        assertEquals(0, ship._velocityY, 0);
    }
}
