package com.bellefen.overkill;

import android.content.Intent;

/**
 * Wraps a call to MenuActivity.startActivityDirect so it can run later as a Runnable.
 */
final class MenuLaunchTask
implements Runnable
{
	private MenuActivity	menu;
	private Intent			intent;
	
	MenuLaunchTask(MenuActivity menu, Intent intent)
	{
		this.menu = menu;
		this.intent = intent;
	}
	
	@Override
	public final void run()
	{
		this.menu.startActivityDirect(this.intent);
	}
}
