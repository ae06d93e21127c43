/*
 * Always moves left at _speedX.
 */
package game;

/**
 * Crosses leftwards while steering towards the player's height, at most at its own vertical
 * speed.
 */
final class ChaseBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
	}

	@Override
	public final void onThink(EnemyActor actor) {
		float dy = LevelController.game.playerShip._sprite.getCenterY() - actor._sprite.getCenterY();
		// Example: with _speedY 3, a gap of 10 doubles to 20 and is clamped to 3, while a gap of 1
		// gives 2, so the pull eases near the player's height.
		actor._sprite._velocityY = Math.max(-actor._speedY, Math.min(actor._speedY, dy * 2.0F));
	}
}
