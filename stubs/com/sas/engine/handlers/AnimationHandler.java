// Stand-in for the engine's AnimationHandler: with a handler set, a sprite dies when its animation or Grow ends.
package com.sas.engine.handlers;

public class AnimationHandler {

    public static final AnimationHandler mDefaultHandler = new AnimationHandler();
}
