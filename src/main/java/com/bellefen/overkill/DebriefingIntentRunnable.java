/*
 * Holds a Debriefing and an Intent and passes the intent to startActivityDirect on whatever thread
 * calls run.
 */
package com.bellefen.overkill;

import android.content.Intent;

/**
 * Wraps a call to Debriefing.startActivityDirect so it can run later as a Runnable.
 */
final class DebriefingIntentRunnable
implements Runnable
{
	private Debriefing	debriefing;
	private Intent		intent;
	
	DebriefingIntentRunnable(Debriefing debriefing, Intent intent)
	{
		this.debriefing = debriefing;
		this.intent = intent;
	}
	
	@Override
	public final void run()
	{
		this.debriefing.startActivityDirect(this.intent);
	}
}
