/*
 * Only DPAD_UP and DPAD_DOWN scroll. When nothing is selected the list reports INVALID_POSITION
 * and nothing moves, which also keeps an invalid index away from smoothScrollToPosition.
 */
package com.bellefen.overkill;

import android.view.KeyEvent;
import android.widget.ListView;

/**
 * Runs after the list has moved its selection for a D-pad key, and scrolls the selected row into
 * view.
 */
final class LevelScrollRunnable
implements Runnable
{
	private LevelSelection	levelSelection;
	private int				keyCode;
	
	LevelScrollRunnable(LevelSelection levelSelection, int keyCode)
	{
		this.levelSelection = levelSelection;
		this.keyCode = keyCode;
	}
	
	@Override
	public final void run()
	{
		ListView list = this.levelSelection.levelList;
		if ((this.keyCode == KeyEvent.KEYCODE_DPAD_UP || this.keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& list.getSelectedItemPosition() != ListView.INVALID_POSITION)
		{
			list.smoothScrollToPosition(list.getSelectedItemPosition());
		}
	}
}
