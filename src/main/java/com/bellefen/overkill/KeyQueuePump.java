package com.bellefen.overkill;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Sends at most one queued key to the instrumentation every 20 ms. The loop never exits.
 */
final class KeyQueuePump
implements Runnable
{
	@Override
	public final void run()
	{
		while (true)
		{
			if (!AppOverkill.keyQueue.isEmpty())
			{
				AppOverkill.instrumentation.sendKeySync( (KeyEvent)AppOverkill.keyQueue.removeFirst() );
			}
			SystemClock.sleep(20L);
		}
	}
}
