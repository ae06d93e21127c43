/*
 * The Settings instance is read through the ResetPreferenceListener's settings field at click
 * time, so it must be set by then.
 */
package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * On click, resets defaults through the Settings instance held by the ResetPreferenceListener.
 */
final class ResetConfirmListener
implements DialogInterface.OnClickListener
{
	private ResetPreferenceListener resetListener;
	
	ResetConfirmListener(ResetPreferenceListener resetListener)
	{
		this.resetListener = resetListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		this.resetListener.settings.resetDefaults();
	}
}
