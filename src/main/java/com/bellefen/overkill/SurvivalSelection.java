/*
 * Lists the survival stages and opens the chosen one. onResume rebuilds the list each time: stage
 * 1 is always open, stages 2 to 4 show as locked unless SaveManager counts at least nine owned
 * upgrades, and a last item holds code 1000 for an info entry. onItemClick reads the item's code:
 * 1000 shows the survival info dialog, 1001 (a locked stage) does nothing, and any other code is a
 * stage index passed to Hangar with qmmode set.
 */
package com.bellefen.overkill;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import game.SaveManager;
import game.Stage;

public class SurvivalSelection extends MenuActivity implements AdapterView.OnItemClickListener {
    private ListView levelList;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.mlevel);
        this.levelList = (ListView) this.findViewById(R.id.menu_level_buttons);
        ((Button)this.findViewById(R.id.menu_campaign)).setVisibility(View.INVISIBLE);
        ((Button)this.findViewById(R.id.menu_standalone)).setVisibility(View.INVISIBLE);
        // A cache color hint of 0 turns off the list's solid scroll cache, so the background stays
        // visible while scrolling.
        this.levelList.setCacheColorHint(0);
        this.levelList.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The code, not the position, decides the action, so reordering the items in onResume
        // needs no change here.
        int index = ((MenuItem)this.levelList.getItemAtPosition(position)).getCode();
        if (index == 1000) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.survival_full)
                    .setTitle(R.string.survival)
                    .setPositiveButton("Close", new IgnoreClickListener())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .create();
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else if (index != 1001) {
            Intent intent = new Intent(this, Hangar.class);
            intent.putExtra("qmmode", true);
            // The stage index from Stage.indexOfStage is passed as the level extra.
            intent.putExtra("level", index);
            this.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Runs before any upgrade count or level is read below.
        SaveManager.restoreBackup();
        ArrayList<MenuItem> levels = new ArrayList<MenuItem>();

        int index = Stage.indexOfStage("Survival Stage 1");
        MenuItem e = new MenuItem();
        // Each open stage shows its SaveManager upgrade level as its label.
        e.setCaption("Survival Stage 1"); e.setLabel("" + SaveManager.getUpgradeLevel(index));
        e.setCode(index);
        levels.add(e);

        index = Stage.indexOfStage("Survival Stage 2");
        e = new MenuItem();
        // Unlock threshold: with 8 owned upgrades, stages 2 to 4 show as locked; with 9 they open.
        // The count is read again for each stage.
        if (SaveManager.countOwnedUpgrades() >= 9) {
            e.setCaption("Survival Stage 2"); e.setLabel("" + SaveManager.getUpgradeLevel(index));
            e.setCode(index);
        } else {
            e.setCaption("locked");
            e.setLabel("?");
            e.lock();
            e.setCode(1001);
        }
        levels.add(e);

        index = Stage.indexOfStage("Survival Stage 3");
        e = new MenuItem();
        if (SaveManager.countOwnedUpgrades() >= 9) {
            e.setCaption("Survival Stage 3");
            e.setLabel("" + SaveManager.getUpgradeLevel(index));
            e.setCode(index);
        } else {
            e.setCaption("locked");
            e.setLabel("?");
            e.lock();
            e.setCode(1001);
        }
        levels.add(e);

        index = Stage.indexOfStage("Survival Stage 4");
        e = new MenuItem();
        if (SaveManager.countOwnedUpgrades() >= 9) {
            e.setCaption("Survival Stage 4");
            e.setLabel("" + SaveManager.getUpgradeLevel(index));
            e.setCode(index);
        } else {
            e.setCaption("locked");
            e.setLabel("?");
            e.lock();
            e.setCode(1001);
        }
        levels.add(e);

        e = new MenuItem();
        e.setCaption("About survival mode");
        e.setLabel("");
        e.setCode(1000);
        levels.add(e);

        // A fresh adapter on each resume brings the lock states and labels up to date when this
        // screen comes back to the front.
        this.levelList.setAdapter(new MenuListAdapter(this, levels));
        this.levelList.setDividerHeight(0);
        super.onResume();
    }
}
