package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * Does nothing. The dialog closes on its own after a button click.
 */
final class DismissClickListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// No action for this event, just dismiss
	}
}
