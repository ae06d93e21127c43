package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

/** J13 part two: a won stage's Share opens the leaderboard, which lists the submitted score. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    @Test
    public void shareShowsSubmittedScore() {
        Application app = RuntimeEnvironment.getApplication();
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        SaveManager.setLevel(2);
        SaveManager.addCash(1000);
        Intent won = new Intent(app, Debriefing.class).putExtra("result", true).putExtra("level", 0)
                .putExtra("qmmode", false).putExtra("survival", false);
        Debriefing debriefing = Robolectric.buildActivity(Debriefing.class, won).setup().get();

        debriefing.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(debriefing).getNextStartedActivity();
        assertEquals(LeaderboardsScreenActivity.class.getName(), share.getComponent().getClassName());

        Activity board = Robolectric.buildActivity(LeaderboardsScreenActivity.class, share).setup().get();
        ViewGroup content = board.findViewById(android.R.id.content);
        String shown = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        // 1000 cash at hard (x1.5)
        assertTrue(shown, shown.contains("Campaign: 1500"));
    }
}
