// Stand-in for a layer of the engine's ParallaxBackground.
package com.sas.engine.backgrounds;

public class ParallaxLayer {

    float scrollFactor;

    ParallaxLayer(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public void stop() {
        scrollFactor = 0;
    }
}
