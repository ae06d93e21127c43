/*
 * Switches LevelSelection to mode 0 and rebuilds its list at once, which also disables this button
 * and re-enables the other one.
 */
package com.bellefen.overkill;

import android.view.View;

class LevelSelectionCampaignListener implements View.OnClickListener {

    LevelSelectionCampaignListener(LevelSelection levelSelection) {
        this.levelSelection = levelSelection;
    }
    
    private LevelSelection levelSelection;
    
    @Override
    public void onClick(View v) {
        levelSelection.mode = 0;
        levelSelection.refreshList();
    }
    
   
}
