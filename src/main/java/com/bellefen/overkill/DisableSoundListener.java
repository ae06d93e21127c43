/*
 * Dialog button handler that sets the static Settings.soundEnabled to false and then reads the
 * flag back into this Settings screen's checkbox, so box and flag agree.
 */
package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * Turns sound off and updates the checkbox so it matches Settings.soundEnabled.
 */
final class DisableSoundListener
implements DialogInterface.OnClickListener
{
	private Settings settings;
	
	DisableSoundListener(Settings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		Settings.soundEnabled = false;
		this.settings.soundPreference.setChecked(Settings.soundEnabled);
	}
}
