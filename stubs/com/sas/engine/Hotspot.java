// Stand-in for the engine's Hotspot: a touch area in field coordinates with an id.
package com.sas.engine;

public class Hotspot {

    final float x, y, w, h;
    private final int id;

    public Hotspot(float x, float y, float w, float h, int id) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
