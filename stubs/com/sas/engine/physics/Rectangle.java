// Stand-in for the engine's Rectangle shape, optionally narrower or wider than the sprite.
package com.sas.engine.physics;

public class Rectangle extends PsxShape {

    public Rectangle() {
    }

    public Rectangle(float scaleWidth, float scaleHeight) {
        _scaleWidth = scaleWidth;
        _scaleHeight = scaleHeight;
    }
}
