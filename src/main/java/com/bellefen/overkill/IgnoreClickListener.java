package com.bellefen.overkill;

import android.content.DialogInterface;

/**
 * Intentionally empty; the click alone closes the dialog.
 */
final class IgnoreClickListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// No action for this event, just dismiss
	}
}
