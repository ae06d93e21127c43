/*
 * Clicking the Zeemote preference calls ControllerInput.connectController with the Settings
 * activity and true, then returns true to mark the click handled.
 */
package com.bellefen.overkill;

import android.preference.Preference;

class ZeemotePreferenceListener implements Preference.OnPreferenceClickListener {

    private Settings settings;

    ZeemotePreferenceListener(Settings settings) {
        this.settings = settings;
    }

    @Override public boolean onPreferenceClick(Preference p) {
        ControllerInput.connectController(settings, true);
        return true;
    }
}
