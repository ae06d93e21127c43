/*
 * Runs a boss through three states: 0 while arriving with weapons off, 1 stopped and weaving
 * vertically while firing every 1000, and 2 with doubled vertical speed and 500 between shots.
 * onEnter is the only path from 0 to 1, and onLowHealth the only path from 1 to 2. moveUp and
 * moveDown read the state, so calling them after the switch applies the faster speed.
 */
package game;

import com.sas.engine.Engine;

/**
 * A boss that stops on entry and moves up and down firing until killed. Below half health it
 * enters its second phase (state 2): twice the vertical speed and twice the rate of fire.
 */
final class PhasedBossBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		// Weapons stay off until onEnter.
		actor.disableWeapons();
	}

	@Override
	public final void onEnter(EnemyActor actor) {
		actor._sprite._velocityX = 0.0F;
		if (actor._sprite._y > Engine._fixedHeight / 2)
			moveUp(actor);
		else
			moveDown(actor);
		for (int i = 0; i < actor._weapons.length; i++) if (actor._weapons[i] != null) actor._weapons[i].enable();
		actor.nextAttackTime = Engine.getTime() + 500L;
		actor.state = 1;
	}

	@Override
	public final void moveDown(EnemyActor actor) {
		// For example, speedY 60 gives speed 60 in state 1 and 120 in state 2.
		float speed = actor.state == 2 ? actor._speedY * 2.0F : actor._speedY;
		actor._sprite.accelerate(0.0F, speed / 2, 0.0F, speed, false);
	}

	@Override
	public final void moveUp(EnemyActor actor) {
		float speed = actor.state == 2 ? actor._speedY * 2.0F : actor._speedY;
		actor._sprite.accelerate(0.0F, -speed / 2, 0.0F, -speed, false);
	}

	@Override
	public final void onThink(EnemyActor actor) {
		// The state check keeps the boss silent before onEnter.
		if (actor.state != 0 && Engine.getTime() >= actor.nextAttackTime) {
			actor.fireManualWeapons();
			actor.nextAttackTime = Engine.getTime() + (actor.state == 2 ? 500L : 1000L);
		}
	}

	@Override
	public final void onLowHealth(EnemyActor actor) {
		// Requiring state 1 means no phase change before entry and none a second time.
		if (actor.state == 1 && actor._health > 0 && actor._health < actor._maxHealth / 2) {
			actor.state = 2;
			for (int i = 0; i < actor._weapons.length; i++)
				if (actor._weapons[i] != null) actor._weapons[i]._cooldownMulti = 0.5F;
			// Turns the current vertical move into the faster one.
			if (actor._sprite._velocityY < 0.0F)
				moveUp(actor);
			else
				moveDown(actor);
		}
	}
}
