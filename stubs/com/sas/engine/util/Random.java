// Stand-in for the engine's Random.
package com.sas.engine.util;

public class Random {

    private final java.util.Random random = new java.util.Random();

    public int nextInt() {
        return random.nextInt();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    /** Between -1 and 1. */
    public float nextFloatShifted() {
        return random.nextFloat() * 2 - 1;
    }
}
