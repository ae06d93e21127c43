/*
 * Each run calls start on the drawable given to the constructor, with nothing checked or reset
 * first.
 */
package com.bellefen.overkill;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts a frame animation once its view is attached.
 */
final class AnimationDrawableStarter
implements Runnable
{
	private AnimationDrawable drawable;
	
	AnimationDrawableStarter(AnimationDrawable drawable)
	{
		this.drawable = drawable;
	}
	
	@Override
	public final void run()
	{
		this.drawable.start();
	}
}
