/*
 * Walks the app's start path the way the launcher does, building each activity from the intent the
 * one before it started: the Transition splash, then MainMenuNew, then DummyActivity showing the
 * unlicensed text. At each step it waits for the started intent and checks that the screen which
 * started it is finishing.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from its launcher as Android starts it. The splash images cross-fade, the
 * licence check runs and is refused, so the main menu hands the player to the unlicensed screen.
 * Each screen reached is printed: this is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Waits in real time (the splash runs on java.util.Timer) until the screen starts another. */
    static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        // Waits on the wall clock because the Timer thread runs apart from Robolectric's looper
        // clock. Each pass idles the main looper so posted work runs, then takes the next started
        // intent, which also consumes it.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Polls every 50 ms, so a 15000 ms timeout allows about 300 polls.
            Thread.sleep(50);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }

    @Test
    public void launcherShowsSplashThenUnlicensedScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(Transition.class, launch).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        ImageView image = splash.findViewById(R.id.trans_root);
        assertTrue(image.getDrawable() instanceof TransitionDrawable);

        // The cross-fade must end and start the main menu within 15 s of real time, and the splash
        // must finish itself.
        Intent menuIntent = nextStarted(splash, 15000);
        assertEquals(MainMenuNew.class.getName(), menuIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building the menu from the splash's own intent carries over any extras it passed.
        Activity menu = Robolectric.buildActivity(MainMenuNew.class, menuIntent).setup().get();
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        // The licence check is refused here, so the menu starts DummyActivity within 2 s.
        Intent dummyIntent = nextStarted(menu, 2000);
        assertEquals(DummyActivity.class.getName(), dummyIntent.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        Activity dummy = Robolectric.buildActivity(DummyActivity.class, dummyIntent).setup().get();
        System.out.println("Screen: " + dummy.getClass().getSimpleName());
        assertEquals(dummy.getString(R.string.unlicensed_dialog_body),
                ((TextView) dummy.findViewById(R.id.menu_info)).getText().toString());
    }
}
