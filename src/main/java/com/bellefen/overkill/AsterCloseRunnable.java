/*
 * Each run calls start on the Animation given to the constructor; the caller decides when by
 * posting it.
 */
package com.bellefen.overkill;

import android.view.animation.Animation;

/**
 * Starts the near asteroid layer's animation once its view has been laid out.
 */
final class AsterCloseRunnable
implements Runnable
{
	private Animation animation;
	
	AsterCloseRunnable(Animation animation)
	{
		this.animation = animation;
	}
	
	@Override
	public final void run()
	{
		this.animation.start();
	}
}
