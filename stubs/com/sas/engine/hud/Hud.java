// Stand-in for the engine's Hud: sprites in slots, updated each frame with the label hooks; no drawing.
package com.sas.engine.hud;

import com.sas.engine.entities.Sprite;

import javax.microedition.khronos.opengles.GL10;

public class Hud {

    private final Sprite[] sprites = new Sprite[16];
    private boolean labelsLoaded;

    // The base HUD's own label (frame rate) is never drawn here.
    protected void loadLabels(GL10 gl) {
    }

    protected void drawLabels(GL10 gl, float width, float height) {
    }

    protected void updateLabels() {
    }

    protected void updateSprites() {
    }

    protected void addSprite(Sprite sprite, int slot) {
        sprites[slot] = sprite;
    }

    /** One frame, called by the engine; the labels are loaded on the first. */
    public void update(long ms) {
        if (!labelsLoaded) {
            labelsLoaded = true;
            loadLabels(null);
        }
        for (Sprite s : sprites) {
            if (s != null) {
                s.update(ms);
            }
        }
        updateSprites();
        updateLabels();
    }
}
