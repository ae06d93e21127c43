/*
 * Finishes the debriefing; after career level 9 it first opens LevelSelection in mode 1.
 * restoreOnExit stays true, so leaving quickmatch this way restores the backup in onDestroy.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

class DebriefingQuitListener implements View.OnClickListener {

    DebriefingQuitListener(Debriefing debrief) {
        debriefing = debrief;
    }
    
    private Debriefing debriefing;

    @Override
    public void onClick(View arg0) {
      if (debriefing.currentLevel == 9 && !debriefing.qmMode) { //show bonus levels after ending story
        Intent intent = new Intent(debriefing, LevelSelection.class);
        intent.putExtra("mode", 1);
        debriefing.startActivity(intent);
      }
      debriefing.finish();
    }

}
