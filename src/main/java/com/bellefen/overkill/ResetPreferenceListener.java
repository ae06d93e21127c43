/*
 * Shows a yes/no warning dialog, built on the Settings activity, when the reset preference is
 * clicked. Yes goes to ResetConfirmListener, which is handed this listener, and no goes to
 * DismissClickListener.
 */
package com.bellefen.overkill;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.Window;
import android.view.WindowManager;

final class ResetPreferenceListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    ResetPreferenceListener(Settings settings) {
        this.settings = settings;
    }

    @Override public boolean onPreferenceClick(Preference p) {
        AlertDialog dialog = new AlertDialog.Builder(settings)
                .setMessage(R.string.reset)
                .setPositiveButton(android.R.string.yes, new ResetConfirmListener(this))
                .setNegativeButton(android.R.string.no, new DismissClickListener())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.warning)
                .create();
        // The window gets the fullscreen flag before show(), so the status bar stays hidden while
        // the dialog is up.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // Returning true marks the click as handled.
        return true;
    }
}
