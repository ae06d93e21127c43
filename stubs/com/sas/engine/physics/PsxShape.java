// Stand-in for the engine's PsxShape: a collision box on the owning actor's sprite.
package com.sas.engine.physics;

import com.sas.engine.entities.AbstractActor;
import com.sas.engine.entities.Sprite;

public abstract class PsxShape {

    public float _scale = 1;
    public float _cx, _cy;
    public float _left, _right, _top, _bottom;
    public boolean _active;
    /** The actor whose sprite the shape follows (set by the actor). */
    public AbstractActor _owner;

    float _scaleWidth = 1, _scaleHeight = 1;

    public void setScale(float scale) {
        _scale = scale;
    }

    /** Bounds and centre from the sprite's centre and size, times the scales. */
    public void updatePosition() {
        Sprite s = _owner._sprite;
        float halfWidth = s.getWidth() * _scale * _scaleWidth / 2, halfHeight = s.getHeight() * _scale * _scaleHeight / 2;
        _cx = s.getCenterX();
        _cy = s.getCenterY();
        _left = _cx - halfWidth;
        _right = _cx + halfWidth;
        _top = _cy - halfHeight;
        _bottom = _cy + halfHeight;
    }
}
