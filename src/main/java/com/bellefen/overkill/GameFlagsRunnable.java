/*
 * Copies the inverse of LicenseHelper.instance.licensed into MenuActivity.redirectToDummy;
 * instance must be set before this runs.
 */
package com.bellefen.overkill;

import app.core.LicenseHelper;

/**
 * Runs when the licence answer arrives. Without a licence every menu screen opens DummyActivity.
 */
final class GameFlagsRunnable
implements Runnable
{
	@Override
	public final void run()
	{
		MenuActivity.redirectToDummy = !LicenseHelper.instance.licensed;
	}
}
