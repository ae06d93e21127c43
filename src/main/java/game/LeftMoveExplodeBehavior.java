/*
 * onUpdate moves the actor left, and onEnter aims it at where the player ship is at that moment.
 * explode is reached from onLowHealth at zero health or from onKilled, and state 2 makes the area
 * damage happen once even when both run.
 */
package game;

/**
 * Enters from the right, then dives at the player. On contact or when killed it explodes once
 * (state 2), damaging the player and other enemies around it.
 */
final class LeftMoveExplodeBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
	}

	@Override
	public final void onEnter(EnemyActor actor) {
		EnemyActor player = LevelController.game.playerShip;
		// Subtracting half its own size makes the actor's centre, not its corner, head for the
		// player's centre.
		actor._sprite.flyAt(player._sprite.getCenterX() - actor._sprite.getWidth() / 2,
				player._sprite.getCenterY() - actor._sprite.getHeight() / 2, false);
		actor.state = 1;
	}

	@Override
	public final void onLowHealth(EnemyActor actor) {
		if (actor._health <= 0)
			explode(actor);
	}

	@Override
	public final void onKilled(EnemyActor actor) {
		explode(actor);
		LevelController.applyDamageScored(actor._maxHealth, actor, false);
	}

	private void explode(EnemyActor actor) {
		if (actor.state != 2) {
			actor.state = 2;
			// The fourth argument grows with contact damage: 400 gives 400 / 20 + 40 = 60.
			LevelController.applyAreaDamage(actor._sprite.getCenterX(), actor._sprite.getCenterY(),
					actor._contactDamage, actor._contactDamage / 20 + 40, true, true, 0);
		}
	}
}
