/*
 * Builds the level list for two modes and opens the hangar for a chosen level. refreshList runs on
 * every resume and after each mode button, walking Stage.stages in order. Mode 0 lists stages
 * whose unlocked flag is false, numbered from 1. Mode 1 lists unlocked non-survival stages, moves
 * Infiltration to second place and appends an info entry. Each item's code is its stage index, or
 * 1000 for the info entry, or 1001 for a locked entry, and onItemClick acts on that code.
 */
package com.bellefen.overkill;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import game.SaveManager;
import game.Stage;

/** Level selection screen */
public class LevelSelection extends MenuActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {
	ListView levelList;
	/** 0: Campaign, 1: SD */
	int mode = 0;
	
	/** Owned upgrades required to unlock each bonus level. */
	private int[] unlockThresholds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 4,4,6,6,8,10,
	        6, 6, 10, 0 };
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlevel);
		
		if (getIntent().getExtras() != null) {
			mode = getIntent().getExtras().getInt("mode");
			getIntent().getExtras().clear();
		}

		levelList = (ListView)findViewById(R.id.menu_level_buttons);
		
		((Button)findViewById(R.id.menu_campaign)).setOnClickListener(new LevelSelectionCampaignListener(this));
		((Button)findViewById(R.id.menu_standalone)).setOnClickListener(new LevelSelectionStandaloneListener(this));
		
		// A transparent cache colour hint lets the background show through while the list scrolls.
		levelList.setCacheColorHint(0);

		levelList.setOnItemClickListener(this);
		levelList.setOnKeyListener(this);
	}

	/**
	 * Refresh level buttons list to show available levels for the current mode.
	 */
	protected final void refreshList() {
		// Runs before any upgrades are counted below, on each resume and each mode switch.
		SaveManager.restoreBackup();
		
		// The button for the mode already shown is disabled, so tapping the current mode again is
		// not possible.
		findViewById(R.id.menu_campaign).setEnabled(mode == 1);
		findViewById(R.id.menu_standalone).setEnabled(mode == 0);
		
		// i counts every stage, listed or not, so item codes stay true indices into Stage.stages.
		int i = 0;
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		MenuItem swapItem = null;
		for (Stage stage : (ArrayList<Stage>) Stage.stages) {
			if (stage.unlocked && !Stage.isSurvivalStage(i) && mode == 1) {
    		// SD levels only
	    	MenuItem item = new MenuItem();
	      item.setCaption(stage.name);
	      if (i == Stage.indexOfStage("Weapons Test")) {
	      	item.setLabel("-");
	      } else {
	      	item.setLabel("" + SaveManager.getUpgradeLevel(i));
	      }
	      
	      int nUpgrades = SaveManager.countOwnedUpgrades();
	      
	      // unlockThresholds is indexed by stage position, so index 12 needs 4 owned upgrades. A
	      // stage at or past the end of the array stays locked unless it is named "Level on SD
	      // card".
	      if (!((i < unlockThresholds.length && unlockThresholds[i] <= nUpgrades) || stage.name.equals("Level on SD card"))) {
	      	item.setCaption("locked");
	      	item.setLabel("?");
	      	item.lock();
	      	item.setCode(1001);
	      } else {
	      	item.setCode(i);
	      }
	      if (!stage.name.equals("Infiltration")) {
	      	items.add(item);
	      } else {
	      	swapItem = item;
	      }
      } else if (!stage.unlocked && mode == 0) {
  		// story levels only
        	MenuItem item = new MenuItem();
          item.setCaption("" + (i + 1) + " " + stage.name);
          item.setLabel("" + SaveManager.getUpgradeLevel(i));
          // A story level opens once more upgrades are owned than its index, and level 0 is always
          // open; with 3 owned, indices 0 to 2 are open.
          if (i < SaveManager.countOwnedUpgrades() || i == 0) {
          	item.setCode(i);
          } else {
          	item.setCaption("locked");
          	item.setLabel("?");
          	item.lock();
          	item.setCode(1001);
          }
          items.add(item);      		
      	}
      i++;
    }
	  
	  // add(1, ...) needs at least one other item already in the list.
	  if (swapItem != null) { // Swap infiltration to the 2nd
	  	items.remove(swapItem);
	  	items.add(1, swapItem);
	  }
		
		if (mode == 1) { // info entry about bonus levels
			MenuItem item = new MenuItem();
	    item.setCaption("About bonus levels");
	    item.setLabel("");
	    item.setCode(1000);
	    items.add(item);
		}
	    
		// A new adapter is built on each refresh, replacing the old list contents.
		levelList.setAdapter(new MenuListAdapter(this, items));
    levelList.setDividerHeight(0);
	}
	
	@Override
	public void onItemClick(AdapterView listView, View view, int position, long id) {
		int opCode = ((MenuItem)levelList.getItemAtPosition(position)).getCode();
		// 1000 shows the info dialog. Locked entries (1001) ignore clicks, and any other code
		// opens Hangar in quickmatch mode for that stage index.
		if (opCode == 1000) {
			AlertDialog alertDialog = new AlertDialog.Builder(LevelSelection.this)
		    .setMessage(com.bellefen.overkill.R.string.morelevels)
		    .setPositiveButton("Close", new IgnoreClickListener())
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(com.bellefen.overkill.R.string.morelevels_t).create();
		  alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      alertDialog.show();
		} else if (opCode != 1001) {
			Intent intent = new Intent(this, Hangar.class);
		  intent.putExtra("qmmode", true);
		  intent.putExtra("level", opCode);
		  startActivity(intent);			
		}
	}
	
	@Override
	public void onResume() {
		refreshList();
		super.onResume();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Posting runs the scroll after this key dispatch finishes. Returning false lets the
			// ListView move its own selection first.
			handler.post(new LevelScrollRunnable(this, keyCode));
		}
		return false; //let it handle keys natively
	}
	
}
