// Stand-in for the engine's NumericSprite: a number shown with GL text; here only the value is kept.
package com.sas.engine.util;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class NumericSprite {

    public int mMinDigits;
    int value;

    public void initialize(GL10 gl, Paint paint) {
    }

    public void shutdown(GL10 gl) {
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void draw(GL10 gl, float x, float y, float width, float height) {
    }
}
