/*
 * Calls SaveManager.saveProfiles with the Debriefing as context; the save happens on whatever
 * thread runs this.
 */
package com.bellefen.overkill;

import game.SaveManager;

/**
 * Saves the profiles; run on its own thread after a career stage is won.
 */
final class DebriefingRunnable
implements Runnable
{
	private Debriefing debriefing;
	
	DebriefingRunnable(Debriefing debriefing)
	{
		this.debriefing = debriefing;
	}
	
	@Override
	public final void run()
	{
		SaveManager.saveProfiles(this.debriefing);
	}
}
