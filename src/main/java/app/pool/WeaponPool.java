package app.pool;

import game.BossWeapon;

import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.util.Debug;

/**
 * Pool of weapons, prepared from loaded definitions.
 */
public final class WeaponPool extends ObjectPool {

	private static WeaponPool instance;

	private BossWeapon weapon;
	private AbstractWeapon[] definitions;

	/**
	 * The most recently constructed pool becomes the shared instance.
	 */
	public WeaponPool() {
		instance = this;
	}

	/**
	 * Warms the pool with 150 type-0 weapons, then checks them all back in so later
	 * prepareWeapon calls reuse them instead of allocating.
	 */
	public WeaponPool(AbstractWeapon[] definitions) {
		this();
		this.definitions = definitions;

		// Pre-allocate 150 items from the pool
		for (int i = 0, m = 150; i < m; ++i) {
			prepareWeapon(0);
		}

		// Check the pre-allocated weapons back in
		for (int i = 0, m = 300; i < m && locked.size() > 0; ++i) {
			((AbstractWeapon)locked.get(0)).checkIn();
		}
	}

	@Override
	protected final Object create(int type) {
		// Every pooled weapon is a BossWeapon whatever the type; prepareWeapon applies the
		// type's settings.
		BossWeapon e = new BossWeapon();
		e.setPool(this);
		return e;
	}

	/**
	 * Prepare a weapon with the defaults of its definition.
	 * 
	 * @param type
	 */
	public final BossWeapon prepareWeapon(int type) {

		// Safety
		if (definitions == null) {
			Debug.warning("No definitions loaded");
		} else if (definitions[type] == null) {
			Debug.warning("No definition loaded for weapon type " + type);
		}

		// These creations and allocations could eventually be optimised
		// Trade-off versus readability
		this.weapon = (BossWeapon)checkOut(type);
		// Pooled weapons keep values from their last use, so every default is copied again here.
		this.weapon._classType = type;

		// Restore weapon defaults
		this.weapon._projectileType = definitions[type]._projectileType;
		this.weapon._velocity = definitions[type]._velocity;
		this.weapon._spread = definitions[type]._spread;
		// The definition stores a divisor of PI. For example, 4 gives about 0.785 rad, and 0 gives
		// Infinity.
		this.weapon._aimThreshold = (float)Math.PI / definitions[type]._aimThreshold;
		this.weapon._cooldown = definitions[type]._cooldown;
		this.weapon._burstDelay = definitions[type]._burstDelay;
		this.weapon._burstLength = definitions[type]._burstLength;
		this.weapon._autoFire = definitions[type]._autoFire;
		this.weapon._affectNPC = definitions[type]._affectNPC;
		this.weapon._affectPlayer = definitions[type]._affectPlayer;

		this.weapon._muzzleSprite = null;
		this.weapon.enable();

		return this.weapon;
	}

	/**
	 * Update all active weapons.
	 */
	public final void updateAll() {

		// The size is read once, so weapons checked out during this pass are not updated until the
		// next call.
		for (int i = 0, m = locked.size(); i < m; ++i) {
			((AbstractWeapon)locked.get(i)).update();
		}
	}

	/**
	 * Get an existing instance of the weapon pool.
	 */
	public static WeaponPool getInstance() {
		return instance;
	}

}
