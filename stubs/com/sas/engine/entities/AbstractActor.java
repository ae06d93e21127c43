// Stand-in for the engine's AbstractActor: a sprite with a collision shape, weapon slots, effect end times and health.
package com.sas.engine.entities;

import com.sas.engine.Engine;
import com.sas.engine.physics.PsxShape;

public abstract class AbstractActor {

    public Sprite _sprite;
    public PsxShape _shape;
    public AbstractWeapon[] _weapons = new AbstractWeapon[3];
    public int _classType;
    public int _health, _maxHealth;
    public int _contactDamage;
    public int _motionType;
    public int _textureId;
    public String _textureName;
    public float _speedX, _speedY;
    public boolean _isItem, _isPlayer, _dead;
    public boolean _affectNpc, _affectPlayer;
    public long[] _effectEndTime = new long[3];

    private long _reviveTime;

    public AbstractActor(Sprite sprite, PsxShape shape) {
        _sprite = sprite;
        _shape = shape;
        sprite._parentActor = this;
        shape._owner = this;
    }

    /** Dies with its sprite; the shape stops colliding and the weapons go back to their pool. */
    public void kill() {
        _dead = true;
        _sprite.kill();
        _shape._active = false;
        for (int i = 0; i < _weapons.length; i++) {
            if (_weapons[i] != null) {
                _weapons[i].checkIn();
                _weapons[i] = null;
            }
        }
    }

    /** Lives again with its sprite; the shape is activated by whoever spawns the actor. */
    public void revive() {
        _dead = false;
        _sprite.revive();
        _reviveTime = Engine._time;
    }

    /** Engine time in ms since the last revive. */
    public long age() {
        return Engine._time - _reviveTime;
    }

    public void attachWeapon(AbstractWeapon weapon, float offsetX, float offsetY, int slot) {
        if (_weapons[slot] != null && _weapons[slot] != weapon) {
            _weapons[slot].checkIn();
        }
        weapon._owner = this;
        weapon._slot = slot;
        weapon._offsetX = offsetX;
        weapon._offsetY = offsetY;
        _weapons[slot] = weapon;
    }

    /** Fires the weapon in the slot if there is one, the actor lives and the weapon is ready. */
    public boolean fireWeapon(int slot) {
        AbstractWeapon weapon = _weapons[slot];
        if (weapon == null || _dead || !weapon.isReady()) {
            return false;
        }
        weapon.fire();
        return true;
    }

    public abstract void onShoot(AbstractWeapon weapon, int id);

    public abstract void updateEffects();
}
