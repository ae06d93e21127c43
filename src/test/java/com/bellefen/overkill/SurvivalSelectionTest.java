/*
 * Checks the survival stage list. With the profile left by LevelSelectionTest.win(0, 8), stages 2
 * to 4 show as locked and tapping one does nothing, while the last row opens an info dialog. An
 * open stage starts Hangar in qmmode with its level number. After a further win, pause and resume
 * rebuild the rows so every stage opens.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import game.GameInitializer;
import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Survival. Stages 2-4 stay locked below 9 owned upgrades; info dialog; a pick opens the hangar. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalSelectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fourStagesLockUntilNineUpgradesAndPickOpensTheHangar() {
        // The game data and a fresh profile must exist before the screen builds its rows.
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        SaveManager.setLevel(1);
        LevelSelectionTest.win(0, 8);
        ActivityController<SurvivalSelection> c = Robolectric.buildActivity(SurvivalSelection.class).setup();
        SurvivalSelection screen = c.get();
        ListView list = screen.findViewById(R.id.menu_level_buttons);
        assertEquals("Survival Stage 1 0|locked ?|locked ?|locked ?|About survival mode ", LevelSelectionTest.rows(list));

        // The unchanged dialog count shows that the locked row opened nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNull(LevelSelectionTest.pick(screen, list, 1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(LevelSelectionTest.pick(screen, list, 4));
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.survival_full), shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // Row 0 starts level 22 and row 2 later starts level 24, so row i starts level 22 + i.
        Intent first = LevelSelectionTest.pick(screen, list, 0);
        assertEquals(Hangar.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("qmmode", false));
        assertEquals(22, first.getIntExtra("level", -1));

        // the ninth upgrade opens the rest when the player comes back
        LevelSelectionTest.win(8, 9);
        // After reset, 400 cash and a completed level 24 make the third row show 400.
        SaveManager.reset();
        SaveManager.addCash(400);
        SaveManager.completeStage(24, true);
        // Pause and resume make the screen rebuild its rows from the changed profile; the list is
        // read again only afterwards.
        c.pause().resume();
        assertEquals("Survival Stage 1 0|Survival Stage 2 0|Survival Stage 3 400|Survival Stage 4 0|About survival mode ",
                LevelSelectionTest.rows(list));
        Intent third = LevelSelectionTest.pick(screen, list, 2);
        assertTrue(third.getBooleanExtra("qmmode", false));
        assertEquals(24, third.getIntExtra("level", -1));
    }
}
