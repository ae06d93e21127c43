/*
 * Opens the hangar for the same level, passing the quickmatch flag and a keepstuff extra, then
 * finishes the debriefing. Clearing restoreOnExit first stops onDestroy from restoring the
 * quickmatch backup.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

class DebriefingHangarListener implements View.OnClickListener {

    DebriefingHangarListener(Debriefing debrief) {
        debriefing = debrief;
    }
    
    private Debriefing debriefing;
    
    @Override
    public void onClick(View arg0) {
      Intent intent = new Intent(debriefing, Hangar.class);
      debriefing.restoreOnExit = false;
      intent.putExtra("qmmode", debriefing.qmMode);
      intent.putExtra("keepstuff", true);
      intent.putExtra("level", debriefing.currentLevel);
      debriefing.startActivity(intent);
      debriefing.finish();
    }

}
