// Stand-in for the engine's renderer: only the wait for input after loading.
package com.sas.engine;

public class Renderer {

    volatile boolean waiting;

    public boolean isWaitingForInput() {
        return waiting;
    }

    public void endLoading() {
        waiting = false;
    }
}
