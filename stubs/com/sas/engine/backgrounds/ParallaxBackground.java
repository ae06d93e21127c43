// Stand-in for the engine's ParallaxBackground: layers with scroll factors and a scroll position; no drawing.
package com.sas.engine.backgrounds;

import com.sas.engine.render.Texture;

public class ParallaxBackground {

    private final ParallaxLayer[] layers;
    private float scroll;

    public ParallaxBackground(int layerCount) {
        layers = new ParallaxLayer[layerCount];
    }

    public void addLayer(Texture texture, int index, float scrollFactor, int y) {
        layers[index] = new ParallaxLayer(scrollFactor);
    }

    public float getScroll() {
        return scroll;
    }

    public void setScroll(float scroll) {
        this.scroll = scroll;
    }

    public int size() {
        return layers.length;
    }

    public ParallaxLayer getLayer(int index) {
        return layers[index];
    }

    public void setScrollFactor(int index, float scrollFactor) {
        layers[index].scrollFactor = scrollFactor;
    }
}
