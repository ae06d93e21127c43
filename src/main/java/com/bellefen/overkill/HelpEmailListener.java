/*
 * Opens a chooser for a plain-text email to the support address from resources, with the app name
 * as the subject. The body starts with blank lines and ends with the device model and build name
 * from DeviceProperty, and the chooser appears on every tap.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

import com.sas.engine.util.DeviceProperty;

class HelpEmailListener implements View.OnClickListener {

    HelpEmailListener(Help help) {
        this.help = help;
    }
    
    private Help help;
    
    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {help.getString(R.string.support_email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, help.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "\n\n---\nMy device: " + DeviceProperty.mModelName + " running " + DeviceProperty.mBuildName);
        help.startActivity(Intent.createChooser(sendIntent, "Select email application:"));
    }
    
   
}
