/*
 * Sets only the horizontal velocity on update, leaving the vertical velocity to whatever else sets
 * it.
 */
package game;

/**
 * Drifts pickups, wrecks, beams, fragments and the closing actor left with the scroll. Only
 * onUpdate moves the actor, so velocities a spawner sets after updateBehavior stand.
 */
final class RightMoveBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
	}
}
