/*
 * Drives one enemy through three hooks: onUpdate sets its leftward speed and puts the first shot
 * 1000 out, onThink fires whenever that time has passed, and onLowHealth switches it once into
 * state 2, which onThink reads to shorten the gap between shots to 500.
 */
package game;

import com.sas.engine.Engine;

/**
 * Crosses leftwards firing; below half health it enrages once: twice the speed and twice the
 * rate of fire.
 */
final class EnrageBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		actor.nextAttackTime = Engine.getTime() + 1000L;
	}

	@Override
	public final void onThink(EnemyActor actor) {
		if (actor._sprite._onScreen && Engine.getTime() >= actor.nextAttackTime) {
			actor.fireManualWeapons();
			actor.nextAttackTime = Engine.getTime() + (actor.state == 2 ? 500L : 1000L);
		}
	}

	@Override
	public final void onLowHealth(EnemyActor actor) {
		// State 2 makes this run only once; with max health 100 it triggers below 50, never at 0
		// or below.
		if (actor.state != 2 && actor._health > 0 && actor._health < actor._maxHealth / 2) {
			actor.state = 2;
			actor._sprite._velocityX *= 2.0F;
			// The next onThink fires at once instead of waiting out the old gap.
			actor.nextAttackTime = Engine.getTime();
			for (int i = 0; i < actor._weapons.length; i++)
				if (actor._weapons[i] != null) actor._weapons[i]._cooldownMulti = 0.5F;
		}
	}
}
