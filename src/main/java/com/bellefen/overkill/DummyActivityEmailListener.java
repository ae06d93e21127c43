/*
 * Builds a plain-text send intent to the support address in resources. The subject is the app name
 * plus " LC issue", and the body names the device model from DeviceProperty. The intent goes
 * through a chooser, so the user picks the email app on every tap.
 */
package com.bellefen.overkill;

import android.content.Intent;
import android.view.View;

import com.sas.engine.util.DeviceProperty;

class DummyActivityEmailListener implements View.OnClickListener {

    DummyActivityEmailListener(DummyActivity activity) {
        this.activity = activity;
    }
    
    private DummyActivity activity;
    
    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {activity.getString(R.string.support_email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " LC issue");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hi, \nI'm having a problem validating " + activity.getString(R.string.app_name) + " on my " + DeviceProperty.mModelName + "\n<Include additional information here>");
        activity.startActivity(Intent.createChooser(sendIntent, "Select email application:"));
    }

}
