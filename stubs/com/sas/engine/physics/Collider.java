// Stand-in for the engine's Collider: overlap test of two active shapes.
package com.sas.engine.physics;

public class Collider {

    public static boolean check(PsxShape a, PsxShape b) {
        return a._active && b._active && a._left < b._right && b._left < a._right && a._top < b._bottom && b._top < a._bottom;
    }
}
