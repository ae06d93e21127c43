/*
 * doInBackground runs GameInitializer.init with the Transition on a worker thread; onPostExecute
 * then sets allowSkip on the UI thread, so the flag turns on only after init has returned.
 */
package com.bellefen.overkill;

import android.os.AsyncTask;

import game.GameInitializer;

/**
 * Loads the game data off the UI thread while the splash images show; the sequence may end only
 * once this is done.
 */
final class TransitionLoadTask
extends AsyncTask<Object, Object, Object>
{
	private Transition	transition;

	TransitionLoadTask(Transition transition)
	{
		this.transition = transition;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		GameInitializer.init(this.transition);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		this.transition.allowSkip = true;
	}
}
