// Stand-in for the engine's Sprite: position, motion, rotation, scale, colour, tiles, fades and modifiers on engine time; no drawing.
package com.sas.engine.entities;

import com.sas.engine.Engine;
import com.sas.engine.handlers.AnimationHandler;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.render.Texture;
import com.sas.engine.spritemodifiers.Grow;

import java.util.ArrayList;

public class Sprite {

    /** Top left corner, in field units. */
    public float _x, _y;
    public float _velocityX, _velocityY;
    public float _accelerationX, _accelerationY;
    /** Degrees. */
    public float _rotation;
    public float _scaleX = 1, _scaleY = 1;
    /** Unscaled width (one tile of the texture); the drawn width is _width * _scaleX. */
    public float _width;
    public float _offsetX, _offsetY;
    public float _speedMod = 1;
    public Texture _texture;
    public int _textureId;
    public int _layerId;
    public boolean _onScreen;
    public boolean _checkedIn;
    public boolean _noShakeEffects;
    public ArrayList<Sprite> _children = new ArrayList<Sprite>();
    public AbstractActor _parentActor;
    public Sprite _parent;
    public OutOfBoundsHandler _outOfBoundsHandler;
    public int _animateStartTile, _animateEndTile;
    public float _animateTime;
    /** Loops left; 0 or less plays for ever. */
    public int _animateRemainingLoops;
    public boolean _animateReturnToStart;

    float _height;
    boolean _dead;
    private boolean _visible = true;
    private float _r = 1, _g = 1, _b = 1, _a = 1;
    private int _tile = 1;
    private int[] _frames;
    private int _frame;
    private float _frameElapsed;
    private boolean _animating;
    private float _targetVelocityX, _targetVelocityY;
    private boolean _accelerateToTarget;
    private float _rotationSpeed, _rotationTarget = Float.NaN;
    private long _fadeStart, _fadeTime;
    private float _fadeFrom;
    private float _attachX, _attachY;
    private ObjectPool _pool;
    private OutOfBoundsHandler _outOfPlayAreaHandler;
    private AnimationHandler _animationHandler;
    private final ArrayList<Grow> _modifiers = new ArrayList<Grow>();

    public Sprite(Texture texture) {
        setTexture(texture);
    }

    public Sprite(float x, float y, Texture texture) {
        this(texture);
        _x = x;
        _y = y;
    }

    /** One frame of engine time: called for sprites in an engine layer or the HUD, and by a parent for its children. */
    public void update(long ms) {
        if (_dead) {
            return;
        }
        float dt = ms / 1000f;
        if (_parent != null) {
            updateMovement();
        } else {
            if (_accelerationX != 0) {
                _velocityX += _accelerationX * dt;
                if (_accelerateToTarget && (_accelerationX > 0 ? _velocityX >= _targetVelocityX : _velocityX <= _targetVelocityX)) {
                    _velocityX = _targetVelocityX;
                    _accelerationX = 0;
                }
            }
            if (_accelerationY != 0) {
                _velocityY += _accelerationY * dt;
                if (_accelerateToTarget && (_accelerationY > 0 ? _velocityY >= _targetVelocityY : _velocityY <= _targetVelocityY)) {
                    _velocityY = _targetVelocityY;
                    _accelerationY = 0;
                }
            }
            _x += _velocityX * _speedMod * dt;
            _y += _velocityY * _speedMod * dt;
        }
        if (_rotationSpeed != 0) {
            float step = _rotationSpeed * dt;
            if (!Float.isNaN(_rotationTarget)) {
                float rest = _rotationSpeed > 0 ? _rotationTarget - _rotation : _rotation - _rotationTarget;
                if (Math.abs(step) >= ((rest % 360) + 360) % 360) {
                    _rotation = _rotationTarget;
                    _rotationSpeed = 0;
                    step = 0;
                }
            }
            _rotation += step;
        }
        for (Grow g : _modifiers.toArray(new Grow[_modifiers.size()])) {
            if (!_dead && g.update(this)) {
                _modifiers.remove(g);
            }
        }
        if (_animating && _animateTime > 0) {
            _frameElapsed += ms;
            while (_animating && _frameElapsed >= _animateTime) {
                _frameElapsed -= _animateTime;
                nextFrame();
            }
        }
        if (_fadeTime > 0) {
            long t = Engine._time - _fadeStart;
            if (t >= _fadeTime) {
                _a = 0;
                _fadeTime = 0;
                expire();
            } else {
                _a = _fadeFrom * (1 - t / (float) _fadeTime);
            }
        }
        if (_dead) {
            return;
        }
        float left = _x + _offsetX, top = _y + _offsetY, right = left + getWidth(), bottom = top + getHeight();
        int w = Engine._fixedWidth, h = Engine._fixedHeight;
        _onScreen = right > 0 && left < w && bottom > 0 && top < h;
        // the play area is the field grown by one field size on each side
        if (_outOfPlayAreaHandler != null && (right < -w || left > 2 * w || bottom < -h || top > 2 * h)
                || _outOfBoundsHandler != null && !_onScreen && (left >= w && _velocityX > 0 || right <= 0 && _velocityX < 0
                        || top >= h && _velocityY > 0 || bottom <= 0 && _velocityY < 0)) {
            expire();
            return;
        }
        for (Sprite child : _children.toArray(new Sprite[_children.size()])) {
            if (child._dead) {
                _children.remove(child);
            } else {
                child.update(ms);
            }
        }
    }

    private void nextFrame() {
        int count = _frames != null ? _frames.length : _animateEndTile - _animateStartTile + 1;
        if (++_frame >= count) {
            if (_animateRemainingLoops > 0 && --_animateRemainingLoops == 0) {
                _animating = false;
                _tile = _animateReturnToStart ? _animateStartTile : _animateEndTile;
                if (_animationHandler != null) {
                    expire();
                }
                return;
            }
            _frame = 0;
        }
        _tile = _frames != null ? _frames[_frame] : _animateStartTile + _frame;
    }

    /** What the default handlers do: the sprite's actor dies, or the sprite itself. */
    private void expire() {
        if (_parentActor != null) {
            _parentActor.kill();
        } else {
            kill();
        }
    }

    /** An attached sprite keeps its centre at its parent's centre plus the attach offset. */
    public void updateMovement() {
        if (_parent != null) {
            _x = _parent.getCenterX() + _attachX - getWidth() / 2 - _offsetX;
            _y = _parent.getCenterY() + _attachY - getHeight() / 2 - _offsetY;
        }
    }

    public void attachTo(Sprite parent, float dx, float dy) {
        detach();
        _parent = parent;
        _attachX = dx;
        _attachY = dy;
        parent._children.add(this);
        updateMovement();
    }

    public void attachTo(Sprite parent, float dx, float dy, int mode) {
        attachTo(parent, dx, dy);
    }

    private void detach() {
        if (_parent != null) {
            _parent._children.remove(this);
            _parent = null;
        }
    }

    /** Kills the sprite and its children that belong to no actor; a pooled sprite goes back to its pool. */
    public void kill() {
        if (_dead) {
            return;
        }
        _dead = true;
        for (Sprite child : _children.toArray(new Sprite[_children.size()])) {
            if (child._parentActor == null) {
                child.kill();
            }
        }
        dropModifiers();
        if (_pool != null) {
            _pool.checkIn(this);
            _checkedIn = true;
        }
    }

    public void revive() {
        _dead = false;
        _checkedIn = false;
    }

    public void reset() {
        detach();
        dropModifiers();
        _velocityX = _velocityY = _accelerationX = _accelerationY = 0;
        _accelerateToTarget = false;
        _rotation = _rotationSpeed = 0;
        _scaleX = _scaleY = _speedMod = 1;
        _r = _g = _b = _a = 1;
        _visible = true;
        _tile = 1;
        _animating = false;
        _fadeTime = 0;
        _outOfBoundsHandler = _outOfPlayAreaHandler = null;
        _animationHandler = null;
    }

    public void reset(boolean full) {
        reset();
    }

    private void dropModifiers() {
        for (Grow g : _modifiers) {
            g.checkIn();
        }
        _modifiers.clear();
    }

    public void markForRemoval() {
        Engine.getInstance().removeSprite(this, _layerId);
    }

    public void setPool(ObjectPool pool) {
        _pool = pool;
    }

    public Texture getTexture() {
        return _texture;
    }

    /** The size follows the texture (one tile); a null texture keeps the size. */
    public void setTexture(Texture texture) {
        _texture = texture;
        if (texture != null) {
            _width = texture._width / (float) texture._cols;
            _height = texture._height / (float) texture._rows;
        }
    }

    public void setScale(float sx, float sy) {
        _scaleX = sx;
        _scaleY = sy;
    }

    public void setScaleX(float sx) {
        _scaleX = sx;
    }

    public void setScaleY(float sy) {
        _scaleY = sy;
    }

    public float getScaleX() {
        return _scaleX;
    }

    public float getScaleY() {
        return _scaleY;
    }

    public float getWidth() {
        return _width * _scaleX;
    }

    public float getHeight() {
        return _height * _scaleY;
    }

    public float getCenterX() {
        return _x + _offsetX + getWidth() / 2;
    }

    public float getCenterY() {
        return _y + _offsetY + getHeight() / 2;
    }

    public void setXY(float x, float y) {
        _x = x;
        _y = y;
    }

    public void setVelocity(float vx, float vy) {
        _velocityX = vx;
        _velocityY = vy;
    }

    public void setVelocityX(float vx) {
        _velocityX = vx;
    }

    public void setVelocityY(float vy) {
        _velocityY = vy;
    }

    public void setRotation(float degrees) {
        _rotation = degrees;
    }

    public void startRotating(float speed) {
        _rotationSpeed = speed;
        _rotationTarget = Float.NaN;
    }

    /** Turns at speed (degrees per second, the sign gives the way) until the target angle. */
    public void startRotating(float speed, float targetAngle) {
        _rotationSpeed = speed;
        _rotationTarget = targetAngle;
    }

    public void accelerate(float ax, float ay) {
        _accelerationX = ax;
        _accelerationY = ay;
        _accelerateToTarget = false;
    }

    /** Accelerates until each accelerated axis reaches its target velocity. */
    public void accelerate(float ax, float ay, float targetVelocityX, float targetVelocityY) {
        accelerate(ax, ay);
        _targetVelocityX = targetVelocityX;
        _targetVelocityY = targetVelocityY;
        _accelerateToTarget = true;
    }

    public void accelerate(float ax, float ay, float targetVelocityX, float targetVelocityY, boolean flag) {
        accelerate(ax, ay, targetVelocityX, targetVelocityY);
    }

    /** Slows each axis to a stop. */
    public void decelerate(float ax, float ay) {
        accelerate(-Math.signum(_velocityX) * ax, -Math.signum(_velocityY) * ay, 0, 0);
    }

    /** Turns the current speed towards the point (top left corner). */
    public void flyAt(float x, float y, boolean flag) {
        double speed = Math.hypot(_velocityX, _velocityY);
        double angle = Math.atan2(y - _y, x - _x);
        _velocityX = (float) (Math.cos(angle) * speed);
        _velocityY = (float) (Math.sin(angle) * speed);
    }

    public void adjustSpeedsToAngle(double radians, float speed, boolean rotate) {
        _velocityX = (float) (Math.cos(radians) * speed);
        _velocityY = (float) (Math.sin(radians) * speed);
        if (rotate) {
            _rotation = (float) Math.toDegrees(radians);
        }
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setAlpha(float a) {
        _a = a;
    }

    public void setRGB(float r, float g, float b) {
        _r = r;
        _g = g;
        _b = b;
    }

    public void setARGB(float a, float r, float g, float b) {
        setRGB(r, g, b);
        _a = a;
    }

    public void setColor(float r, float g, float b, float a) {
        setARGB(a, r, g, b);
    }

    /** Fades the alpha out over ms of engine time, then the sprite (or its actor) dies. */
    public void fadeOut(int ms) {
        _fadeStart = Engine._time;
        _fadeTime = ms;
        _fadeFrom = _a;
    }

    // a flash only shows on screen
    public void flash(int ms) {
    }

    public void addModifier(Grow modifier) {
        _modifiers.add(modifier);
    }

    public int getTileCount() {
        return _texture == null ? 1 : _texture._cols * _texture._rows;
    }

    /** Tiles count from 1. */
    public int getTileIndex() {
        return _tile;
    }

    public void setTileIndex(int tile) {
        _tile = tile;
    }

    public void animate(int startTile, int endTile, float frameMs) {
        animate(startTile, endTile, frameMs, 0, false);
    }

    public void animate(int startTile, int endTile, float frameMs, int loops, boolean returnToStart) {
        _frames = null;
        _animateStartTile = startTile;
        _animateEndTile = endTile;
        _animateTime = frameMs;
        _animateRemainingLoops = loops;
        _animateReturnToStart = returnToStart;
        _frame = 0;
        _frameElapsed = 0;
        _tile = startTile;
        _animating = true;
    }

    public void animateCustom(int[] frames, float frameMs, int loops, boolean returnToStart) {
        animate(frames[0], frames[frames.length - 1], frameMs, loops, returnToStart);
        _frames = frames;
    }

    public void stopAnimation() {
        _animating = false;
    }

    public boolean isAnimating() {
        return _animating;
    }

    public void setOutOfPlayAreaHandler(OutOfBoundsHandler handler) {
        _outOfPlayAreaHandler = handler;
    }

    public void setOutOfBoundsHandler(OutOfBoundsHandler handler) {
        _outOfBoundsHandler = handler;
    }

    public void setAnimationHandler(AnimationHandler handler) {
        _animationHandler = handler;
    }
}
