/*
 * Opens Briefing2 with only the quickmatch flag, then finishes. Debriefing attaches this listener
 * only on career wins at levels other than 9 and 10.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

class DebriefingNextListener implements View.OnClickListener {

    DebriefingNextListener(Debriefing debrief) {
        debriefing = debrief;
    }
    
    private Debriefing debriefing;
    
    @Override
    public void onClick(View arg0) {
      Intent intent = new Intent(debriefing, Briefing2.class);
      intent.putExtra("qmmode", debriefing.qmMode);
      debriefing.startActivity(intent);
      debriefing.finish();
    }

}
