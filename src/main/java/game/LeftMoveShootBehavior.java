/*
 * onUpdate sets the leftward speed and puts the first shot 1000 out. onEnter picks the vertical
 * direction towards the other half of the screen and sets state 1. onThink fires while the actor
 * is on screen, at randomised gaps.
 */
package game;

import com.sas.engine.Engine;

/**
 * Crosses leftwards, weaving between the top and bottom edges, and fires its manual weapons
 * about once a second while on screen.
 */
final class LeftMoveShootBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		actor.nextAttackTime = Engine.getTime() + 1000L;
	}

	@Override
	public final void onEnter(EnemyActor actor) {
		// Once on screen it starts weaving towards the other half of the screen.
		if (actor._sprite._y > Engine._fixedHeight / 2)
			moveUp(actor);
		else
			moveDown(actor);
		actor.state = 1;
	}

	@Override
	public final void moveDown(EnemyActor actor) {
		actor._sprite.accelerate(0.0F, actor._speedY / 2, 0.0F, actor._speedY, false);
	}

	@Override
	public final void moveUp(EnemyActor actor) {
		actor._sprite.accelerate(0.0F, -actor._speedY / 2, 0.0F, -actor._speedY, false);
	}

	@Override
	public final void onThink(EnemyActor actor) {
		if (actor._sprite._onScreen && Engine.getTime() >= actor.nextAttackTime) {
			actor.fireManualWeapons();
			// nextFloat lies in [0, 1), so after the int cast the gap runs from 800 up to 1199.
			actor.nextAttackTime = Engine.getTime() + 800L + (int) (LevelController.random.nextFloat() * 400F);
		}
	}
}
