package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * No work to do; clicking a button already closes the dialog.
 */
final class EmptyClickListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// No action for this event, just dismiss
	}
}
