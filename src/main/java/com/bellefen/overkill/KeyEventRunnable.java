/*
 * Holds a menu and one KeyEvent and passes the event to the menu's dispatchKeyEvent on whatever
 * thread calls run.
 */
package com.bellefen.overkill;

import android.view.KeyEvent;

/**
 * Delivers a posted key event to the main menu the way a device key arrives, so BACK pops a
 * menu page.
 */
final class KeyEventRunnable
implements Runnable
{
	private MainMenuNew	menu;
	private KeyEvent	event;
	
	KeyEventRunnable(MainMenuNew menu, KeyEvent event)
	{
		this.menu = menu;
		this.event = event;
	}
	
	@Override
	public final void run()
	{
		this.menu.dispatchKeyEvent(this.event);
	}
}
