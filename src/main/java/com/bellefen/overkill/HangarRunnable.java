/*
 * Saves the profiles first and the upgrade table second, on whatever thread runs this.
 */
package com.bellefen.overkill;

import game.SaveManager;

/**
 * Saves the profiles and the upgrade table; run on its own thread when the hangar pauses.
 */
final class HangarRunnable
implements Runnable
{
	private Hangar hangar;
	
	HangarRunnable(Hangar hangar)
	{
		this.hangar = hangar;
	}
	
	@Override
	public final void run()
	{
		SaveManager.saveProfiles(this.hangar);
		SaveManager.saveUpgrades(this.hangar);
	}
}
