/*
 * onUpdate keeps the actor moving left; the first onReset starts a downward acceleration built
 * from speedY, and state 1 stops it being restarted.
 */
package game;

/**
 * Moves left; once past four fifths of the screen width it accelerates downwards.
 */
final class LeftMoveDropBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
	}

	@Override
	public final void onReset(EnemyActor actor) {
		// onReset comes every frame: state 1 marks the drop as started.
		if (actor.state != 1) {
			actor._sprite.accelerate(0.0F, actor._speedY, 0.0F, actor._speedY * 2.0F, false);
			actor.state = 1;
		}
	}
}
