/*
 * Drives the Briefing2 activity twice under Robolectric: once built from the player's saved stage,
 * and once from an ending intent whose extras are handed on. The show helper checks the screen's
 * text and image, presses go and returns the intent the activity started. Each case therefore only
 * states its inputs and where they lead.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import game.GameInitializer;
import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The briefing before the current stage leads to its hangar; the ending leads to the debriefing. */
@RunWith(RobolectricTestRunner.class)
public class BriefingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets work the click posted run before isFinishing and the next
     * started activity are read; getCreatedFromResId reports which drawable resource the image
     * came from.
     */
    private Intent show(Intent intent, String text, int image) {
        Briefing2 screen = Robolectric.buildActivity(Briefing2.class, intent).setup().get();
        assertEquals(text, ((TextView) screen.findViewById(R.id.briefing_text)).getText().toString());
        ImageView picture = screen.findViewById(R.id.briefing_image);
        assertEquals(image, shadowOf(picture.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.briefing_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void briefingLeadsToTheHangarAndTheEndingToTheDebriefing() {
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        // Stage 4 is shown as title 5, and the hangar receives level 4, the zero-based stage, with
        // the qmmode extra unchanged.
        SaveManager.getCurrentProfile().setStage(4);
        Intent hangar = show(new Intent(app, Briefing2.class).putExtra("qmmode", true), "5 Ground Zero",
                R.drawable.briefing_stage);
        assertEquals(Hangar.class.getName(), hangar.getComponent().getClassName());
        assertEquals(4, hangar.getIntExtra("level", -1));
        assertTrue(hangar.getBooleanExtra("qmmode", false));

        // Mode 1 with level 9 gives the ending: title 10 and the end picture, while result, level
        // and bgid pass straight on to the debriefing.
        Intent ending = new Intent(app, Briefing2.class).putExtra("mode", 1).putExtra("bgid", 12)
                .putExtra("result", true).putExtra("qmmode", false).putExtra("level", 9).putExtra("survival", false);
        Intent debriefing = show(ending, "10 Last Stand", R.drawable.briefing_end);
        assertEquals(Debriefing.class.getName(), debriefing.getComponent().getClassName());
        assertEquals(9, debriefing.getIntExtra("level", -1));
        assertTrue(debriefing.getBooleanExtra("result", false));
        assertEquals(12, debriefing.getIntExtra("bgid", 0));
    }
}
