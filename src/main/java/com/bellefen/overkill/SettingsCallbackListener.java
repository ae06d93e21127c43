package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * On click, resets defaults through the Settings instance held by Settings$1.
 */
final class SettingsCallbackListener
implements DialogInterface.OnClickListener
{
	private Settings$1 settings$1;
	
	SettingsCallbackListener(Settings$1 settings$1)
	{
		this.settings$1 = settings$1;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		this.settings$1.settings.resetDefaults();
	}
}
