/*
 * Dialog button handler that sets the static Settings.cacheEnabled to false and then reads the
 * flag back into this Settings screen's checkbox, so box and flag agree.
 */
package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * Turns the cache off and updates the checkbox so it matches Settings.cacheEnabled.
 */
final class DisableCacheListener
implements DialogInterface.OnClickListener
{
	private Settings settings;
	
	DisableCacheListener(Settings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		Settings.cacheEnabled = false;
		this.settings.cachePreference.setChecked(Settings.cacheEnabled);
	}
}
