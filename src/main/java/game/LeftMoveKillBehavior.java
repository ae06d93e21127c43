/*
 * Sets both axes on update, leftwards by speedX and vertically by speedY, so a zero speedY drifts
 * flat.
 */
package game;

/**
 * Rocks and turrets drift left with the scroll (class 23 also drifts by its random speedY) until
 * the out-of-play-area handler kills them.
 */
final class LeftMoveKillBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite.setVelocity(-actor._speedX, actor._speedY);
	}
}
