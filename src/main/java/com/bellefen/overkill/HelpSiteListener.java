/*
 * Opens the R.string.website_url_http address through a chooser, so the user picks a browser each
 * time rather than using a saved default.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class HelpSiteListener implements View.OnClickListener {

    HelpSiteListener(Help help) {
        this.help = help;
    }
    
    private Help help;
    
    @Override
    public void onClick(View v) {
        help.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(help.getString(R.string.website_url_http))), "Select web browser"));
    }
    
   
}
