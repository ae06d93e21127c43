/*
 * Calls advance on the held Transition each time it runs, on the thread that runs it.
 */
package com.bellefen.overkill;

/**
 * Runs the next step of a Transition's image sequence.
 */
final class TransitionStarter
implements Runnable
{
	private Transition	transition;

	TransitionStarter(Transition transition)
	{
		this.transition = transition;
	}

	@Override
	public final void run()
	{
		this.transition.advance();
	}
}
