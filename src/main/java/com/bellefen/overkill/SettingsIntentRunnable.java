/*
 * Holds a Settings screen and an Intent and passes the intent to superStartActivity on whatever
 * thread calls run.
 */
package com.bellefen.overkill;

import android.content.Intent;

/**
 * Wraps a call to Settings.superStartActivity with the stored intent.
 */
final class SettingsIntentRunnable
implements Runnable
{
	private Settings settings;
	private Intent	intent;
	
	SettingsIntentRunnable(Settings settings, Intent intent)
	{
		this.settings = settings;
		this.intent = intent;
	}
	
	@Override
	public final void run()
	{
		this.settings.superStartActivity(this.intent);
	}
}
