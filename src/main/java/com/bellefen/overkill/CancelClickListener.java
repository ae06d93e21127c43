package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * Empty handler; the dialog dismisses itself after the click.
 */
final class CancelClickListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// No action for this event, just dismiss
	}
}
