package com.bellefen.overkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.scoreloop.client.android.ui.EntryScreenActivity;

import game.BossWeapon;
import game.PlayerProfile;
import game.SaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Drives MainMenuNew's four corner buttons through its three pages and checks what each page and
 * button opens. It then follows a new game at a chosen difficulty into Briefing2 and the Hangar.
 * click performs a click, idles the main looper and returns the next started intent or null.
 * pressBack sends a full BACK key press, and assertLabels compares the four corner labels with
 * string resources. SaveManager's static profile list can carry over from earlier tests, so the
 * new-game test counts profiles before it adds one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Corner button ids in the order assertLabels expects: top-left, top-right, bottom-left,
     * bottom-right.
     */
    private static final int[] BUTTONS = {R.id.menu_btn_topleft, R.id.menu_btn_topright,
            R.id.menu_btn_btmleft, R.id.menu_btn_btmright};

    /** The three pages, BACK, power, like and the screens page 1 opens. */
    @Test
    public void pagesBackAndScreens() {
        MainMenuNew menu = Robolectric.buildActivity(MainMenuNew.class).setup().get();
        // Page 1 is the start page; its top-right, bottom-left and bottom-right buttons open
        // Settings, the scores entry screen and Help.
        assertLabels(menu, R.string.play, R.string.settings, R.string.scores, R.string.help);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.like).getVisibility());
        assertEquals(Settings.class.getName(), click(menu, R.id.menu_btn_topright).getComponent().getClassName());
        assertEquals(EntryScreenActivity.class.getName(), click(menu, R.id.menu_btn_btmleft).getComponent().getClassName());
        assertEquals(Help.class.getName(), click(menu, R.id.menu_btn_btmright).getComponent().getClassName());
        // The like button launches a view intent whose data is a web address.
        Intent like = click(menu, R.id.like);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertTrue(like.getDataString().startsWith("http"));

        // Top-left goes one page deeper each time: Play leads to the game modes, then New game to
        // the difficulties. The like button is hidden off page 1.
        menu.findViewById(R.id.menu_btn_topleft).performClick();
        assertLabels(menu, R.string.newgame, R.string.loadgame, R.string.quickm, R.string.survival);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.like).getVisibility());
        menu.findViewById(R.id.menu_btn_topleft).performClick();
        assertLabels(menu, R.string.easy, R.string.hard, R.string.normal, R.string.extreme);

        // BACK returns one page at a time and finishes the menu only from page 1.
        pressBack(menu);
        assertLabels(menu, R.string.newgame, R.string.loadgame, R.string.quickm, R.string.survival);
        pressBack(menu);
        assertLabels(menu, R.string.play, R.string.settings, R.string.scores, R.string.help);
        assertFalse(menu.isFinishing());
        pressBack(menu);
        assertTrue(menu.isFinishing());

        // A second menu is needed because the first is finishing; on it the power button finishes
        // at once.
        MainMenuNew again = Robolectric.buildActivity(MainMenuNew.class).setup().get();
        assertLabels(again, R.string.play, R.string.settings, R.string.scores, R.string.help);
        again.findViewById(R.id.power).performClick();
        assertTrue(again.isFinishing());
    }

    /** A difficulty on page 3 makes a fresh profile and leads through Briefing2 to the hangar. */
    @Test
    public void newGameAtChosenDifficulty() {
        MainMenuNew menu = Robolectric.buildActivity(MainMenuNew.class).setup().get();
        menu.findViewById(R.id.menu_btn_topleft).performClick();
        menu.findViewById(R.id.menu_btn_topleft).performClick();
        // Profiles may be null before any exist, or may already hold earlier tests' profiles, so
        // the count is taken to check that exactly one is appended.
        int before = SaveManager.getProfiles() == null ? 0 : SaveManager.getProfiles().size();
        // Page 3 labels run easy, hard, normal, extreme, so top-right is Hard.
        Intent briefing = click(menu, R.id.menu_btn_topright); // Hard
        assertEquals(Briefing2.class.getName(), briefing.getComponent().getClassName());

        PlayerProfile profile = SaveManager.getCurrentProfile();
        assertEquals(before + 1, SaveManager.getProfiles().size());
        assertEquals(profile, SaveManager.getProfiles().get(before));
        // Hard is stored as level 2. The new profile has no money and holds weapon types 0 and 7,
        // both equipped and in the loadout.
        assertEquals(2, SaveManager.getLevel());
        assertEquals(0, profile.getMoney());
        assertEquals("[0, 7]", types(profile.getEquipped()));
        assertEquals("[0, 7]", types(profile.getLoadout()));

        // Briefing2 is built from the menu's own intent, and its go button opens the Hangar at the
        // profile's stage.
        Briefing2 screen = Robolectric.buildActivity(Briefing2.class, briefing).setup().get();
        Intent hangar = click(screen, R.id.briefing_go);
        assertEquals(Hangar.class.getName(), hangar.getComponent().getClassName());
        assertEquals(profile.getStage(), hangar.getIntExtra("level", -1));
    }

    static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static void pressBack(Activity screen) {
        // Both down and up are sent so the activity sees a complete key press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Labels in the order top-left, top-right, bottom-left, bottom-right. */
    static void assertLabels(Activity menu, int... labels) {
        // labels must hold at least four ids, matched to BUTTONS by index.
        for (int i = 0; i < 4; i++) {
            assertEquals(menu.getString(labels[i]),
                    ((Button) menu.findViewById(BUTTONS[i])).getText().toString());
        }
    }

    /**
     * Collects each weapon's class type and sorts them, giving a string such as [0, 7] that does
     * not depend on list order.
     */
    private static String types(ArrayList<?> weapons) {
        ArrayList<Integer> types = new ArrayList<>();
        for (Object w : weapons) {
            types.add(((BossWeapon) w)._classType);
        }
        Collections.sort(types);
        return types.toString();
    }
}
