/*
 * timerCanceled is checked only before posting, so a step posted just before cancellation still
 * runs on the handler's thread.
 */
package com.bellefen.overkill;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, so the step itself is posted to the Transition's handler.
 */
final class TransitionTimerTask
extends TimerTask
{
	private Transition	transition;

	TransitionTimerTask(Transition transition)
	{
		this.transition = transition;
	}

	@Override
	public final void run()
	{
		if (!this.transition.timerCanceled)
		{
			this.transition.timerHandler.post(this.transition.advanceTask);
		}
	}
}
