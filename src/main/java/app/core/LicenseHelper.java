/*
 * startCheck hands LicenseServer a listener that stores the answer in licensed before running
 * onResult, so onResult can read the flag.
 */
package app.core;

import android.content.Context;

import licensing.LicenseServer;

/**
 * Asks the licence server whether this copy may run. The answer arrives later, on the main thread.
 */
public final class LicenseHelper
{
	public static LicenseHelper	instance;
	public boolean				licensed;

	public void startCheck(Context context, final Runnable onResult)
	{
		LicenseServer.check(new LicenseServer.Listener()
		{
			@Override
			public void onAnswer(boolean allowed)
			{
				licensed = allowed;
				onResult.run();
			}
		});
	}
}
