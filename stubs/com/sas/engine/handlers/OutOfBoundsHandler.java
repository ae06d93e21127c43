// Stand-in for the engine's OutOfBoundsHandler: with a handler set, a sprite (or its actor) dies when it leaves the play area or the field.
package com.sas.engine.handlers;

public class OutOfBoundsHandler {

    public static final OutOfBoundsHandler mDefaultHandler = new OutOfBoundsHandler();
}
