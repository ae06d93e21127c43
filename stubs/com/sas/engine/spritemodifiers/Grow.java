// Stand-in for the engine's Grow modifier: scales a sprite between two values over a time.
package com.sas.engine.spritemodifiers;

import com.sas.engine.Engine;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.AnimationHandler;

public class Grow {

    private ObjectPool pool;
    private int ms;
    private float from, to;
    private long start;
    private AnimationHandler handler;

    public void setPool(ObjectPool pool) {
        this.pool = pool;
    }

    public void set(int ms, float from, float to, AnimationHandler handler) {
        this.ms = ms;
        this.from = from;
        this.to = to;
        this.handler = handler;
        start = Engine._time;
    }

    public void checkIn() {
        if (pool != null) {
            pool.checkIn(this);
        }
    }

    /** Scales the sprite for this frame; at the end it goes back to its pool and says so. */
    public boolean update(Sprite sprite) {
        float t = ms > 0 ? Math.min(1, (Engine._time - start) / (float) ms) : 1;
        float scale = from + (to - from) * t;
        sprite.setScale(scale, scale);
        if (t < 1) {
            return false;
        }
        checkIn();
        if (handler != null) {
            sprite.kill();
        }
        return true;
    }
}
