/*
 * Weapon definitions and their firing. shoot sets up one projectile per call, and the static
 * helpers walk the upgrade links stored in LevelLoader.weapons. Each weapon names at most one next
 * upgrade, so a chain is found by scanning back for the weapon that points at it and then
 * following upgrade forward.
 */
package game;

import app.core.LevelLoader;
import app.pool.ProjectileFactory;

import com.bellefen.overkill.Overkill;
import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.entities.Sprite;

import java.util.ArrayList;

/**
 * A weapon of the player or of an enemy. Player weapons form upgrade chains: a base weapon
 * (chainIndex -1) and its upgrades (chainIndex 0, 1, ...), each naming the next by upgrade.
 */
public final class BossWeapon extends AbstractWeapon {

	/** Price; -1 for weapons that are not sold. */
	public int targetId = -1;
	/** Slot: 0 cannon, 1 rocket, 2 mine. */
	public int spreadMode;
	public int chainIndex = -1;
	/** Name shown in the hangar. */
	public String soundName;
	/** Name of the icon drawable. */
	public String tag;
	/** Type of the next upgrade, -1 when none. */
	public int upgrade = -1;

	/**
	 * Fires one projectile from the owner's mount: the player's straight right, an enemy's along
	 * its facing (left when unrotated), or at the player when it is within _aimThreshold of that
	 * facing; _spread degrees of random deviation either way.
	 */
	@Override
	protected void shoot() {
		// Every field the flight depends on, such as position, velocity, rotation, damage and
		// targets, is set below before the shot leaves.
		EnemyActor shot = ProjectileFactory.getInstance().obtain(_projectileType);
		Sprite from = _owner._sprite;
		double angle = 0;
		if (!_owner._isPlayer) {
			// Angles are radians from the +x axis, and adding PI makes an unrotated enemy fire
			// left.
			angle = Math.PI + Math.toRadians(from._rotation);
			Sprite target = Overkill.getInstance().playerShip._sprite;
			double toTarget = Math.atan2(target.getCenterY() - from.getCenterY(), target.getCenterX() - from.getCenterX());
			// IEEEremainder folds the difference into [-π, π]. Facing π with the player at -π+0.2
			// gives a raw gap of about 6.08 but a folded one of 0.2, so a threshold of 0.3 still
			// aims. A threshold of 4 or more always aims.
			if (Math.abs(Math.IEEEremainder(toTarget - angle, 2 * Math.PI)) <= _aimThreshold) {
				angle = toTarget;
			}
		}
		// (random - 0.5) lies in [-0.5, 0.5), so a _spread of 10 gives up to 5 degrees either
		// side.
		angle += Math.toRadians((Math.random() - 0.5) * _spread);
		// The shot is centred on the owner's centre plus the mount offset.
		shot._sprite.setXY(from.getCenterX() + _offsetX - shot._sprite.getWidth() / 2, from.getCenterY() + _offsetY - shot._sprite.getHeight() / 2);
		shot._sprite.setVelocity((float) (Math.cos(angle) * _velocity), (float) (Math.sin(angle) * _velocity));
		shot._sprite.setRotation((float) Math.toDegrees(angle));
		// Scaled, then truncated: damage 5 with a multiplier of 1.5 becomes 7.
		shot._contactDamage = (int) (shot._contactDamage * _damageMulti);
		shot._affectNpc = _affectNPC;
		shot._affectPlayer = _affectPlayer;
		shot._shape._active = true;
		if (_muzzleSprite != null) {
			_muzzleSprite.flash(60);
		}
		// shots fired; LevelController counts the hits in SaveManager.shotsHit
		if (_owner._isPlayer) {
			SaveManager.shotsFired++;
		}
		// onShoot runs last, after the shot is fully set up.
		_owner.onShoot(this, _slot);
	}

	/**
	 * The type of the next upgrade of a weapon type, 0 or less when there is none.
	 */
	public static int nextUpgradeType(int type) {
		return LevelLoader.weapons[type].upgrade;
	}

	/**
	 * The next upgrade of w, or null.
	 */
	public static BossWeapon nextUpgrade(BossWeapon w) {
		int next = nextUpgradeType(w._classType);
		// Only types above 0 count, so both the -1 default and type 0 end a chain.
		return next > 0 ? LevelLoader.weapons[next] : null;
	}

	/**
	 * The link an upgrade steps down to, or null for a base weapon.
	 */
	public static BossWeapon previousUpgrade(BossWeapon w) {
		// Linear scan in which the null gaps of the weapons table are skipped and the first match
		// wins.
		for (BossWeapon d : LevelLoader.weapons) {
			if (d != null && d.upgrade == w._classType) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The other weapons of w's chain, base first.
	 */
	public static ArrayList collectChain(BossWeapon w) {
		BossWeapon base = w;
		// Upgrade links must not form a cycle, or these walks never end.
		for (BossWeapon d; (d = previousUpgrade(base)) != null;) {
			base = d;
		}
		ArrayList chain = new ArrayList();
		for (BossWeapon d = base; d != null; d = nextUpgrade(d)) {
			// Example: for the chain 2, 5, 9 and w of type 5, the result is [2, 9].
			if (d._classType != w._classType) {
				chain.add(d);
			}
		}
		return chain;
	}

	/**
	 * An upgrade of w that the current profile has equipped, or null.
	 */
	public static BossWeapon findEquippedUpgrade(BossWeapon w) {
		// Only weapons after w are searched, nearest first; w itself and the weapons before it are
		// not checked.
		for (BossWeapon d = nextUpgrade(w); d != null; d = nextUpgrade(d)) {
			if (SaveManager.getCurrentProfile().isEquipped(d)) {
				return d;
			}
		}
		return null;
	}
}
