/*
 * Checks the main menu's controller buttons. With cmethod 2 in the preferences, MainMenuNew
 * forwards buttons as key events through AppOverkill.instrumentation, which the test replaces to
 * record them. sendKeySync may run off the test thread, so the test polls for five events for up
 * to ten seconds before comparing them. It then checks that button 8 pops the play page.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.zeemote.zc.event.ButtonEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * In the menus, with the controller method on, controller buttons become keys. (The game part
 * is OverkillTest.controllerSteersFiresAndOpensTheMenu.)
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    /** Keys the pump hands on, as "action:keycode". */
    private static final List<String> sent = new ArrayList<>();

    /**
     * Static so that the static press helper can reach the activity.
     */
    private static MainMenuNew menu;

    @Test
    public void buttonsBecomeKeysInMenus() throws Exception {
        AppOverkill.instrumentation = new Instrumentation() {
            @Override
            public void sendKeySync(KeyEvent e) {
                // Locked because recording may happen on another thread while the test reads the
                // list.
                synchronized (sent) {
                    sent.add(e.getAction() + ":" + e.getKeyCode());
                }
            }
        };
        // the player chose the controller method (cmethod 2) earlier
        RuntimeEnvironment.getApplication().getSharedPreferences("OvkPrefs", Context.MODE_PRIVATE)
                .edit().putInt("cmethod", 2).commit();
        menu = Robolectric.buildActivity(MainMenuNew.class).setup().get();
        // Five calls give five expected events: 1 gives DPAD_UP down then up, 5 down gives
        // DPAD_CENTER down, 9 down gives MENU down and 7 up gives MENU up.
        press(1, true);
        press(1, false);
        press(5, true);
        press(9, true);
        press(7, false);
        String down = KeyEvent.ACTION_DOWN + ":", up = KeyEvent.ACTION_UP + ":";
        long end = System.currentTimeMillis() + 10000;
        // Waits until five events are recorded or ten seconds pass; the equality check below then
        // shows any missing or extra one.
        while (sizeOfSent() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (sent) {
            assertEquals(List.of(down + KeyEvent.KEYCODE_DPAD_UP, up + KeyEvent.KEYCODE_DPAD_UP,
                    down + KeyEvent.KEYCODE_DPAD_CENTER, down + KeyEvent.KEYCODE_MENU,
                    up + KeyEvent.KEYCODE_MENU), sent);
        }

        // button 8 is BACK: it pops the play page
        menu.findViewById(R.id.menu_btn_topleft).performClick();
        MainMenuTest.assertLabels(menu, R.string.newgame, R.string.loadgame, R.string.quickm, R.string.survival);
        press(8, true);
        press(8, false);
        MainMenuTest.assertLabels(menu, R.string.play, R.string.settings, R.string.scores, R.string.help);
    }

    private static void press(int action, boolean down) {
        if (down) {
            menu.buttonPressed(new ButtonEvent(action));
        } else {
            menu.buttonReleased(new ButtonEvent(action));
        }
        // Runs whatever the button handler posted to the main thread before the next press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int sizeOfSent() {
        synchronized (sent) {
            return sent.size();
        }
    }
}
