// Stand-in for the engine's AbstractWeapon: cooldown, bursts, multipliers and auto-fire; the shot itself is the shoot() hook.
package com.sas.engine.entities;

import com.sas.engine.Engine;

import java.io.Serializable;

public abstract class AbstractWeapon implements Serializable {

    public int _classType;
    public int _projectileType;
    public int _cooldown;
    public int _burstDelay, _burstLength;
    public long _nextShotTime;
    public float _cooldownMulti = 1, _rateMulti = 1, _damageMulti = 1;
    public float _offsetX, _offsetY;
    public float _spread;
    public float _aimThreshold;
    public float _velocity;
    public boolean _autoFire, _disabled;
    public boolean _affectNPC, _affectPlayer;
    public transient Sprite _muzzleSprite;

    protected transient AbstractActor _owner;
    protected int _slot;

    private transient ObjectPool _pool;
    private int _burstLeft;
    private long _nextBurstTime;

    /** One shot (each shot of a burst). */
    protected abstract void shoot();

    void fire() {
        long now = Engine._time;
        _nextShotTime = now + (long) (_cooldown * _cooldownMulti * _rateMulti);
        _burstLeft = Math.max(1, _burstLength) - 1;
        _nextBurstTime = now + _burstDelay;
        shoot();
    }

    /** Fires the rest of a burst, and fires by itself when auto-firing from a live owner on screen. */
    public void update() {
        if (_burstLeft > 0 && !_disabled && Engine._time >= _nextBurstTime) {
            _burstLeft--;
            _nextBurstTime = Engine._time + _burstDelay;
            shoot();
        }
        if (_autoFire && isReady() && _owner != null && !_owner._dead && _owner._sprite._onScreen) {
            fire();
        }
    }

    public boolean isReady() {
        return !_disabled && Engine.getTime() >= _nextShotTime;
    }

    public void enable() {
        _disabled = false;
    }

    public void disable() {
        _disabled = true;
    }

    public void setPool(ObjectPool pool) {
        _pool = pool;
    }

    /** Back to its pool, with its multipliers and any unfired burst cleared for the next user. */
    public void checkIn() {
        _cooldownMulti = _rateMulti = _damageMulti = 1;
        _burstLeft = 0;
        if (_pool != null) {
            _pool.checkIn(this);
        }
        _owner = null;
    }
}
