/*
 * Delayed task that pauses music only if no resumeMusic call has cancelled the pending pause in
 * the meantime.
 */
package com.bellefen.overkill;

import com.sas.engine.sound.MusicPlayer;

import java.util.TimerTask;

final class MusicPauseTask
extends TimerTask
{
	@Override
	public final void run()
	{
		if (SoundManager.pauseScheduled)
		{
			MusicPlayer.pause();
		}

		SoundManager.pauseScheduled = false;
	}
}
