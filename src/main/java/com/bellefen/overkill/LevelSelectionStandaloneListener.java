/*
 * Switches LevelSelection to mode 1 and rebuilds its list, so the bonus stages and the info entry
 * appear and this button becomes disabled.
 */
package com.bellefen.overkill;

import android.view.View;

class LevelSelectionStandaloneListener implements View.OnClickListener {

    LevelSelectionStandaloneListener(LevelSelection levelSelection) {
        this.levelSelection = levelSelection;
    }
    
    private LevelSelection levelSelection;
    
    @Override
    public void onClick(View v) {
        levelSelection.mode = 1;
        levelSelection.refreshList();
    }
    
   
}
