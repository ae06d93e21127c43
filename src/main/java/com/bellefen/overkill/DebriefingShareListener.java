/*
 * Opens the leaderboard screen through Debriefing's deferred startActivity and does not finish, so
 * the debriefing and its restoreOnExit flag stay as they are.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

class DebriefingShareListener implements View.OnClickListener {
    
    DebriefingShareListener(Debriefing debrief) {
        debriefing = debrief;
    }
    
    private Debriefing debriefing;
    
    @Override
    public void onClick(View arg0) {
      debriefing.startActivity(new Intent(debriefing, LeaderboardsScreenActivity.class));
    }

}
