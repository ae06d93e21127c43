/*
 * Exercises LoadGame against the profiles SaveManager keeps. An empty store shows one placeholder
 * row that does nothing when clicked. Three profiles made by the profile helper are then listed
 * with difficulty, money and stage. One is deleted by a long press and its confirmation dialog,
 * and picking another makes it current and moves on to Briefing2. assertRows idles the main looper
 * first and reads caption and label pairs from the list's child views.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import game.GameInitializer;
import game.PlayerProfile;
import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved games are listed, picked (Briefing2 follows) and deleted by long press. */
@RunWith(RobolectricTestRunner.class)
public class LoadGameTest {

    @Test
    public void listsPicksAndDeletesSaves() {
        Application app = RuntimeEnvironment.getApplication();
        GameInitializer.init(app);
        LoadGame screen = Robolectric.buildActivity(LoadGame.class).setup().get();
        ListView list = screen.findViewById(R.id.menu_saves);
        // With no profiles there is only the placeholder row, and its label is empty.
        assertRows(list, "No saved games found", "");
        // Clicking the placeholder must neither start a screen nor close LoadGame.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        profile(app, 0, 200, 2);
        profile(app, 1, 700, 4);
        profile(app, 3, 1500, 0);
        // A new LoadGame is built so its list is made from the three profiles just created.
        screen = Robolectric.buildActivity(LoadGame.class).setup().get();
        list = screen.findViewById(R.id.menu_saves);
        // Labels show stage plus one, so stage 2 reads level 3 and stage 0 reads level 1.
        // Difficulties 0, 1 and 3 show as 简单, 中等 and 挑战, and game numbers follow list order.
        assertRows(list, "Game 1 (简单)", "$200, level 3", "Game 2 (中等)", "$700, level 5",
                "Game 3 (挑战)", "$1500, level 1");

        // long press on the first save (the list's long-press listener), OK: it is gone from the
        // list and from the saved file
        // the long press is consumed, so no click follows it
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete saved game?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete the rows are renumbered, and the former Game 2 now reads Game 1.
        assertRows(list, "Game 1 (中等)", "$700, level 5", "Game 2 (挑战)", "$1500, level 1");
        // Reloading from storage proves the delete was written out, not only dropped from the
        // list.
        SaveManager.loadProfiles(app);
        assertEquals(2, SaveManager.getProfiles().size());
        assertEquals(700, ((PlayerProfile) SaveManager.getProfiles().get(0)).getMoney());

        // Row 1 is now the profile made with difficulty 3, so getLevel returns 3, the difficulty
        // and not the stage.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(SaveManager.getProfiles().get(1), SaveManager.getCurrentProfile());
        assertEquals(3, SaveManager.getLevel());
        assertEquals(Briefing2.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * createProfile makes the new profile current, so the calls that follow set difficulty, money
     * and stage on that profile.
     */
    private static void profile(Application app, int difficulty, int money, int stage) {
        SaveManager.createProfile(app);
        SaveManager.setLevel(difficulty);
        SaveManager.getCurrentProfile().setMoney(money);
        SaveManager.getCurrentProfile().setStage(stage);
    }

    /** Caption and label of each row as the list shows them. */
    private static void assertRows(ListView list, String... texts) {
        // Idling first lets posted list updates land before the child views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // texts holds caption and label pairs, so the row count is half its length; only rows laid
        // out as children are compared.
        assertEquals(texts.length / 2, list.getChildCount());
        for (int i = 0; i < texts.length / 2; i++) {
            assertEquals(texts[2 * i], ((TextView) list.getChildAt(i).findViewById(R.id.listitem_name)).getText().toString());
            assertEquals(texts[2 * i + 1], ((TextView) list.getChildAt(i).findViewById(R.id.listitem_name2)).getText().toString());
        }
    }
}
