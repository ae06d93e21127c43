/*
 * Runs one scripted stage result through Debriefing. SaveManager's static counters are filled in
 * first, and each debrief call then builds a fresh screen from the result, qmmode and level
 * extras. The test reads the score and kill texts, then waits for the autosave file and reloads it
 * to prove progress was written. It follows Share to the leaderboard and checks where Next and
 * Quit lead for a won stage, the final stage and a lost quick-mission stage.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import game.GameInitializer;
import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debriefing after a stage, Share included: results, where each button leads, career progress saved, score submitted and listed on the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class DebriefingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * survival is always false here, so every case is a campaign or quick-mission stage.
     */
    private Debriefing debrief(boolean won, boolean qm, int level) {
        Intent intent = new Intent(app, Debriefing.class).putExtra("result", won).putExtra("qmmode", qm)
                .putExtra("level", level).putExtra("survival", false);
        return Robolectric.buildActivity(Debriefing.class, intent).setup().get();
    }

    /**
     * Clicks, idles the main looper so posted work runs, and returns the activity started, or null
     * when none was.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsButtonsProgressAndScore() throws Exception {
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        SaveManager.setLevel(2);
        // the stage just played: 3 of 8 targets (the health pickup is no target), 4 hits of 10 shots
        SaveManager.reset();
        for (int i = 0; i < 3; i++) SaveManager.incrementKills(0);
        SaveManager.incrementKills(3);
        SaveManager.setTargetCount(8);
        SaveManager.shotsFired = 10;
        SaveManager.shotsHit = 4;
        SaveManager.damageDealt = 250;
        SaveManager.damageTaken = 80;
        SaveManager.addCash(1000);

        Debriefing won = debrief(true, false, 2);
        // Level index 2 is shown as Level 3, and the 1000 cash is the level score, multiplied by
        // the shown factor 1.5.
        assertEquals("\nLevel 3 completed!\n\nLevel score: 1000 x 1.5 (困难)", text(won, R.id.menu_score));
        // 3 of 8 is 37.5%, shown as 37%; 4 hits in 10 shots give 40%.
        assertEquals("Targets destroyed: 3/8 (37%)\nShots fired: 10 (Accuracy: 40%)\nDamage dealt: 250 pts"
                + "\nDamage taken: 80 pts", text(won, R.id.menu_kills));
        // progress: the next stage, saved where the next start reads it
        assertEquals(3, SaveManager.getCurrentProfile().getStage());
        long end = System.currentTimeMillis() + 10000;
        // The file stays empty until the save is written; zeroing the stage in memory and
        // reloading both files proves the 3 came from disk.
        while (app.getFileStreamPath("ovk_autosave").length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        SaveManager.getCurrentProfile().setStage(0);
        SaveManager.loadUpgrades(app);
        SaveManager.loadProfiles(app);
        assertEquals(3, SaveManager.getCurrentProfile().getStage());

        // share shows the leaderboard with the submitted score, 1000 x 1.5
        Intent board = click(won, R.id.submit);
        assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
        Activity scores = Robolectric.buildActivity(LeaderboardsScreenActivity.class, board).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) scores.findViewById(android.R.id.content)).getChildAt(0);
        // The leaderboard lists 1000 x 1.5 = 1500 for the campaign.
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("Campaign: 1500"));

        assertEquals("Next level", text(won, R.id.menu_next));
        Intent next = click(won, R.id.menu_next);
        assertEquals(Briefing2.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("qmmode", true));
        assertTrue(won.isFinishing());

        Debriefing again = debrief(true, false, 2);
        assertEquals("Back", text(again, R.id.menu_quit));
        // Back starts nothing and only closes the screen.
        assertNull(click(again, R.id.menu_quit));
        assertTrue(again.isFinishing());

        // the story's end: no next level, quit shows the bonus stages
        Debriefing end9 = debrief(true, false, 9);
        // Level 9 is the last story stage: Next is gone, and Quit opens level selection in mode 1.
        assertEquals(View.GONE, end9.findViewById(R.id.menu_next).getVisibility());
        assertEquals("Quit", text(end9, R.id.menu_quit));
        Intent bonus = click(end9, R.id.menu_quit);
        assertEquals(LevelSelection.class.getName(), bonus.getComponent().getClassName());
        assertEquals(1, bonus.getIntExtra("mode", 0));

        // a lost quick mission: retry the stage, or back to its hangar keeping the mission's stuff
        Debriefing lost = debrief(false, true, 12);
        assertEquals("\nMission failed.\n", text(lost, R.id.menu_score));
        // A lost stage hides Share but keeps its space, INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, lost.findViewById(R.id.submit).getVisibility());
        Intent retry = click(lost, R.id.menu_next);
        assertEquals(Overkill.class.getName(), retry.getComponent().getClassName());
        assertEquals(12, retry.getIntExtra("level", -1));
        assertTrue(retry.getBooleanExtra("qmmode", false));
        Intent hangar = click(debrief(false, true, 12), R.id.menu_quit);
        assertEquals(Hangar.class.getName(), hangar.getComponent().getClassName());
        assertEquals(12, hangar.getIntExtra("level", -1));
        assertTrue(hangar.getBooleanExtra("qmmode", false) && hangar.getBooleanExtra("keepstuff", false));
    }
}
