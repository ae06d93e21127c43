/*
 * onUpdate sends the actor left at double speed; onThink starts a single fade once the actor's
 * centre is left of the player ship's centre.
 */
package game;

/**
 * Rushes across at twice its speed and fades out once it has passed the player.
 */
final class FadeOutBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX * 2.0F;
	}

	@Override
	public final void onThink(EnemyActor actor) {
		// state 1 marks the fade as started.
		if (actor.state != 1 && actor._sprite.getCenterX() < LevelController.game.playerShip._sprite.getCenterX()) {
			actor._sprite.fadeOut(1000);
			actor.state = 1;
		}
	}
}
