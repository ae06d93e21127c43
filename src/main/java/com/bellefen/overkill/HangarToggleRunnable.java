/*
 * XOR with 1 flips viewMode between 0 and 1, and refreshList then rebuilds the list for the new
 * mode.
 */
package com.bellefen.overkill;

/**
 * Switches the hangar list between weapons and ships, as a click on the switch image does.
 */
final class HangarToggleRunnable
implements Runnable
{
	private Hangar hangar;
	
	HangarToggleRunnable(Hangar hangar)
	{
		this.hangar = hangar;
	}
	
	@Override
	public final void run()
	{
		this.hangar.viewMode = this.hangar.viewMode ^ 1;
		this.hangar.refreshList();
	}
}
