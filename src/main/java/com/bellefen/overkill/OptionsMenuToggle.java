/*
 * Runnable that opens the game activity's options menu while the engine runs and closes it while
 * the engine is paused.
 */
package com.bellefen.overkill;

final class OptionsMenuToggle
implements Runnable
{
	private Overkill overkill;
	
	OptionsMenuToggle(Overkill overkill)
	{
		this.overkill = overkill;
	}
	
	@Override
	public final void run()
	{
		if (!this.overkill._engine.isPaused())
		{
			this.overkill.openOptionsMenu();
		}
		else
		{
			this.overkill.closeOptionsMenu();
		}
	}
}
