/*
 * Holds a Hangar and an Intent and passes the intent to startActivityDirect on whatever thread
 * calls run.
 */
package com.bellefen.overkill;

import android.content.Intent;

/**
 * Wraps a call to Hangar.startActivityDirect so it can run later as a Runnable.
 */
final class HangarIntentRunnable
implements Runnable
{
	private Hangar	hangar;
	private Intent	intent;
	
	HangarIntentRunnable(Hangar hangar, Intent intent)
	{
		this.hangar = hangar;
		this.intent = intent;
	}
	
	@Override
	public final void run()
	{
		this.hangar.startActivityDirect(this.intent);
	}
}
