package game;

import com.sas.engine.Engine;

/**
 * Crosses leftwards and fires its two weapons in turn, one shot every 600 ms at most.
 */
final class DualWeaponBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		actor.flagA = false;
		actor.nextAttackTime = Engine.getTime() + 600L;
	}

	@Override
	public final void onThink(EnemyActor actor) {
		if (actor._sprite._onScreen && Engine.getTime() >= actor.nextAttackTime) {
			// flagA picks the slot; an empty slot passes the turn to the other one.
			int slot = actor.flagA ? 1 : 0;
			if (actor._weapons[slot] == null || actor.fireWeapon(slot)) {
				actor.flagA = !actor.flagA;
				actor.nextAttackTime = Engine.getTime() + 600L;
			}
		}
	}
}
