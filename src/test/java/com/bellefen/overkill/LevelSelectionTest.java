/*
 * Checks the quick-mission level lists in LevelSelection, with profile state prepared through
 * SaveManager's static calls before the activity is built. rows reads every adapter row back as
 * one string, pick clicks a row and returns what it started, and win completes stages to own
 * upgrade slots. The test reads the story list first and switches to the bonus list with the
 * standalone button. It then wins more stages and resumes the screen to see the locks refresh, and
 * finally follows a bonus pick into the Hangar to check its funds and weapons.
 */
package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/** Quick mission. The story and bonus lists with their locks, the info row, and a pick into the hangar. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {
    /**
     * The Robolectric application, which GameInitializer and SaveManager need to set up game data
     * and profiles.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The rows as shown, "caption label" joined by "|". */
    static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Each row is built from the adapter with a null convert view, so off-screen rows are
        // included too; an empty adapter gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.listitem_name)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.listitem_name2)).getText());
        }
        return s.toString();
    }

    /** Clicks row i and returns the screen it starts, or null. */
    static Intent pick(Activity screen, ListView list, int i) {
        // A freshly built row view is clicked, with i passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, as with locked rows and the info row.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Wins stages from..to-1 for 100 each, so the first `to` upgrade slots are owned. */
    static void win(int from, int to) {
        // Each pass resets, adds 100 and completes stage i with the win flag set, so win(0, 4)
        // covers stages 0, 1, 2 and 3.
        for (int i = from; i < to; i++) {
            SaveManager.reset();
            SaveManager.addCash(100);
            SaveManager.completeStage(i, true);
        }
    }

    @Test
    public void listsLockByOwnedUpgradesAndPickOpensTheHangar() {
        GameInitializer.init(app);
        SaveManager.createProfile(app);
        // Selects difficulty 1 for the fresh profile, the same call LoadGameTest's profile helper
        // makes with its difficulty argument.
        SaveManager.setLevel(1);
        // Four wins give the four owned upgrades that open story stages 1 to 4 below.
        win(0, 4);
        // The controller is kept so the same screen can later be paused and resumed.
        ActivityController<LevelSelection> c = Robolectric.buildActivity(LevelSelection.class).setup();
        LevelSelection screen = c.get();
        ListView list = screen.findViewById(R.id.menu_level_buttons);
        // story: stage i is open when i < 4 owned upgrades
        assertEquals("1 First Contact 100|2 Outpost 100|3 Asteroid Belt 100|4 The Gate 100"
                + "|locked ?|locked ?|locked ?|locked ?|locked ?|locked ?", rows(list));
        // The campaign button is disabled while the story list is shown and becomes enabled after
        // switching to the bonus list.
        assertFalse(screen.findViewById(R.id.menu_campaign).isEnabled());
        // Row 4 is the first locked story row, so clicking it starts nothing.
        assertNull(pick(screen, list, 4));
        // In the story list the row position is the level number: row 2 passes 2.
        assertEquals(2, pick(screen, list, 2).getIntExtra("level", -1));

        screen.findViewById(R.id.menu_standalone).performClick();
        assertTrue(screen.findViewById(R.id.menu_campaign).isEnabled());
        String bonus = rows(list);
        assertEquals("Weapons Test -|Infiltration 0|Bootcamp 0|Explosion 0|locked ?|locked ?|locked ?|locked ?"
                + "|locked ?|locked ?|locked ?|Bonus Stage 0|About bonus levels ", bonus);
        // a locked row does nothing, the info row explains
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNull(pick(screen, list, 4));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Row 12, the info row, starts no activity but opens the morelevels dialog checked next.
        assertNull(pick(screen, list, 12));
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.morelevels), shadowOf(info).getMessage().toString());
        assertEquals(screen.getString(R.string.morelevels_t), shadowOf(info).getTitle().toString());
        // Pressing the positive button and idling the looper must dismiss the dialog.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // with 9 owned upgrades more open when the player comes back: Power of Light (8), not Barrier (10)
        win(4, 9);
        // The lists pick up the new wins when the same screen is paused and resumed; no new
        // activity is built.
        c.pause().resume();
        assertEquals("Weapons Test -|Infiltration 0|Bootcamp 0|Explosion 0|No Empty Space 0|Factory 0"
                + "|Power of Light 0|locked ?|The Pit 0|Convoy 0|locked ?|Bonus Stage 0|About bonus levels ", rows(list));

        // Bootcamp: the hangar opens in quick mission with its money and unlocks
        Intent hangar = pick(screen, list, 2);
        // Bootcamp sits at bonus row 2 but goes out as level 12, so in the bonus list positions
        // and level numbers differ.
        assertEquals(Hangar.class.getName(), hangar.getComponent().getClassName());
        assertTrue(hangar.getBooleanExtra("qmmode", false));
        assertEquals(12, hangar.getIntExtra("level", -1));
        // The Hangar is built from the very intent the pick started, so it sees the qmmode and
        // level extras.
        Hangar h = Robolectric.buildActivity(Hangar.class, hangar).setup().get();
        // HangarTest's helpers read the funds label and the shown weapon list; this quick mission
        // gives $14000.
        assertEquals("$14000", HangarTest.text(h, R.id.hangar_pfunds));
        assertEquals("cannons_sep: 0* 3 rockets_sep: 7* 16 23 mines_sep: 10", HangarTest.shown(h));
    }
}
