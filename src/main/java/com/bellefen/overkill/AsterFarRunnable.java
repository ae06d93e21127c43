/*
 * Each run calls start on the Animation given to the constructor; the caller decides when by
 * posting it.
 */
package com.bellefen.overkill;

import android.view.animation.Animation;

/**
 * Starts the far asteroid layer's animation once its view has been laid out.
 */
final class AsterFarRunnable
implements Runnable
{
	private Animation animation;
	
	AsterFarRunnable(Animation animation)
	{
		this.animation = animation;
	}
	
	@Override
	public final void run()
	{
		this.animation.start();
	}
}
