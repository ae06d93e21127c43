/*
 * Lists the saved profiles in a ListView and lets the player resume or delete one. Each time the
 * screen returns, onResume calls refreshSaveList, so the rows follow SaveManager's current
 * profiles. A tap selects the profile at the tapped row's index and opens the briefing screen. A
 * long press asks for confirmation through a DeleteSaveListener given that same index.
 */
package com.bellefen.overkill;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import game.PlayerProfile;
import game.SaveManager;

import java.util.ArrayList;

public class LoadGame extends MenuActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Indexed by each profile's level field, so that level must lie in 0..3 for the caption to be
     * built.
     */
    private String[] difficultyNames = {"简单", "中等", "困难", "挑战"};
    private ListView saveListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mload);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        refreshSaveList();
    }

    /**
     * Rows are added in the same order as SaveManager's profile list, so a row's position is also
     * the profile index the click handlers use: with two saves, rows "Game 1" and "Game 2" map to
     * indexes 0 and 1.
     */
    final void refreshSaveList() {
        saveListView = (ListView) findViewById(R.id.menu_saves);

        final ArrayList<PlayerProfile> saves = SaveManager.getProfiles();

        final ArrayList<MenuItem> saveItems = new ArrayList();

        if (saves != null && saves.size() > 0) {
            int i = 0;
            for (PlayerProfile save : saves) {
                MenuItem item = new MenuItem();
                i++;
                item.setCaption("Game " + i + " (" + difficultyNames[save.level] + ")");
                // The stage is shown one-based: a stored stage of 0 reads as level 1.
                item.setLabel("$" + save.getMoney() + ", level " + (save.getStage() + 1));
                saveItems.add(item);
            }
        } else {
            // Placeholder entry; code 1001 marks it as not selectable
            MenuItem item = new MenuItem();
            item.setCaption("No saved games found");
            item.setCode(1001);
            saveItems.add(item);
        }

        // The hint is shown only when more than ten rows are listed.
        if (saveItems.size() > 10)
            showToast(LoadGame.this, "Long-press saved games to delete.");

        saveListView.setAdapter(new MenuListAdapter(this, saveItems));
        saveListView.setCacheColorHint(0);
        saveListView.setOnItemClickListener(this);
        saveListView.setOnItemLongClickListener(this);
        saveListView.setDividerHeight(0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The placeholder row is ignored, so no profile index is selected when there are no saves.
        if (((MenuItem) saveListView.getItemAtPosition(position)).getCode() == 1001)
            return;
        SaveManager.selectProfile(position);
        startActivity(new Intent(this, Briefing2.class));
        // Finishing removes this list from the back stack, so Back from the briefing does not
        // return here.
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        AlertDialog box = new AlertDialog.Builder(this)
                .setMessage("Delete saved game?")
                .setPositiveButton("OK", new DeleteSaveListener(this, position))
                .setNegativeButton("Cancel", null)
                .create();
        box.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        box.requestWindowFeature(Window.FEATURE_NO_TITLE);
        box.show();
        return true;
    }
}
