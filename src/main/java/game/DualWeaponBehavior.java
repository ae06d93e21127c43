/*
 * onUpdate resets the turn to slot 0 and holds the first shot for 600 ms; onThink fires only while
 * the sprite is on screen.
 */
package game;

import com.sas.engine.Engine;

/**
 * Crosses leftwards and fires its two weapons in turn, one shot every 600 ms at most.
 */
final class DualWeaponBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		actor.useSecondSlot = false;
		actor.nextAttackTime = Engine.getTime() + 600L;
	}

	@Override
	public final void onThink(EnemyActor actor) {
		if (actor._sprite._onScreen && Engine.getTime() >= actor.nextAttackTime) {
			// useSecondSlot picks the slot; an empty slot passes the turn to the other one.
			int slot = actor.useSecondSlot ? 1 : 0;
			// An empty slot passes the turn and still costs a 600 ms wait. When fireWeapon returns
			// false, the turn stays on the same slot and is tried again on the next think.
			if (actor._weapons[slot] == null || actor.fireWeapon(slot)) {
				actor.useSecondSlot = !actor.useSecondSlot;
				actor.nextAttackTime = Engine.getTime() + 600L;
			}
		}
	}
}
