/*
 * Sets only the horizontal velocity, leftwards at the actor's own speedX.
 */
package game;

/**
 * Crosses the screen leftwards at its own speed, nothing more.
 */
final class LeftMoveBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
	}
}
