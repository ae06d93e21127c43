/*
 * Restarts Overkill on the same level with the same quickmatch flag, then finishes. Clearing
 * restoreOnExit keeps onDestroy from restoring the quickmatch backup before the replay.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

class DebriefingRetryListener implements View.OnClickListener {
  
  DebriefingRetryListener(Debriefing debrief) {
    debriefing = debrief;
  }
  
  private Debriefing debriefing;
  
  @Override
  public void onClick(View arg0) {
    Intent intent = new Intent(debriefing, Overkill.class);
    debriefing.restoreOnExit = false;
    intent.putExtra("qmmode", debriefing.qmMode);
    intent.putExtra("level", debriefing.currentLevel);
    debriefing.startActivity(intent);
    debriefing.finish();
  }

}
