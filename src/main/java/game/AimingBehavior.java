/*
 * Drives an enemy that moves left at its horizontal speed and, once in state 1 with _velocityX
 * exactly 0, turns to face the player ship and steers vertically relative to it. onEnter pushes
 * against the current horizontal motion once, then sets state 1 so it does not repeat. onThink
 * limits turning and steering to once per 250 ms using actor.lastTurnTime. Angles are passed
 * through the static LevelController.rotationAngle and auxAngle fields, which other code shares.
 */
package game;

import com.sas.engine.Engine;

final class AimingBehavior extends Behavior {
	public AimingBehavior() {
	}

	@Override
	public final void onUpdate(EnemyActor actor) {
		// A positive _speedX gives a negative x velocity, moving the sprite toward smaller x.
		actor._sprite._velocityX = -actor._speedX;
	}

	@Override
	public final void onEnter(EnemyActor actor) {
		switch (actor.state) {
		case 0:
			// The first argument is 1.5 times the opposite of the current x velocity, so a
			// velocity of -80 gives 120.
			actor._sprite.accelerate(-actor._sprite._velocityX * 1.5F, 0.0F,
					0.0F, 0.0F, true);
			actor.state = 1;
			break;
		}

	}

	@Override
	public final void moveDown(EnemyActor actor) {
		// The push toward positive Y starts only if velocity and acceleration are not both already
		// positive, so an ongoing downward move is not restarted.
		if (actor._sprite._velocityY <= 0.0F || actor._sprite._accelerationY <= 0.0F)
			actor._sprite.accelerate(0.0F, (actor._speedY / 2.0F),
					0.0F, actor._speedY, false);
	
	}
	
	@Override
	public final void moveUp(EnemyActor actor) {
		// This mirrors moveDown for negative Y.
		if (actor._sprite._velocityY >= 0.0F || actor._sprite._accelerationY >= 0.0F)
			actor._sprite.accelerate(0.0F, -(actor._speedY / 2.0F), 0.0F,
					-actor._speedY, false);
	}
	
	@Override
	public final void onThink(EnemyActor actor) {
		if (actor.state != 0 && actor._sprite._velocityX == 0.0F) {
			// The first weapon gets a warning animation when it is enabled, due to fire within 400
			// ms, and no other animation is running.
			if (actor._weapons[0] != null && !actor._weapons[0]._disabled
					&& ((actor._weapons[0]._nextShotTime - Engine.getTime()) < 400L)
					&& !actor._sprite.isAnimating()) {
				actor._sprite.animate(1, 3, 110F, 1, true);
			}
			
			// turn toward the player and follow it vertically, at most every 250 ms
			if (((int)(Engine.getTime() - actor.lastTurnTime)) > 250)
			{
				// atan2(dy, dx) lies in (-π, π]. Adding π moves it to (0, 2π], and %360 maps 360
				// to 0. A player straight to the right gives atan2 = 0, so the angle is 180.
				LevelController.rotationAngle = (float)(Math.toDegrees(Math.atan2((LevelController.game.playerShip._sprite.getCenterY() - actor._sprite.getCenterY()), LevelController.game.playerShip._sprite.getCenterX() - actor._sprite.getCenterX())+Math.PI))%360;
				
				// One addition of 360 turns -90 into 270 before auxAngle takes the value modulo
				// 360.
				if(actor._sprite._rotation < 0)
				{
					actor._sprite._rotation += 360;
				}
				LevelController.auxAngle = (actor._sprite._rotation)%360;

				if(LevelController.rotationAngle<0)
				{
					LevelController.wrapRotationAngle();
				}
				
				//This is the rotation in a direction
				if(LevelController.rotationAngle - LevelController.auxAngle<180 && LevelController.rotationAngle - LevelController.auxAngle>-180)
				{
					// A difference inside (-180, 180) turns the short way at twice that difference
					// per call. Going from 30 to 90 gives a first argument of 120.
					actor._sprite.startRotating( (LevelController.rotationAngle - LevelController.auxAngle) * 2f, (LevelController.rotationAngle));
				}
				else //This is for between 360-330 to match with angle 0-30, 360-320 to match 0-40, etc.
				if(LevelController.rotationAngle - LevelController.auxAngle > 0)
				{
					// A difference of 180 or more turns the other way. Going from 10 to 350 gives
					// (340 - 360) * 2 = -40.
					actor._sprite.startRotating( (LevelController.rotationAngle - LevelController.auxAngle-360f) * 2f, (LevelController.rotationAngle));
				}
				else //This is for between 0 and 30 to match with angle 360-330, 0-40 to match 360-320, etc.
				{
					// A difference of -180 or less turns the other way. Going from 350 to 10 gives
					// (-340 + 360) * 2 = 40.
					actor._sprite.startRotating( (LevelController.rotationAngle - LevelController.auxAngle+360f) * 2f, (LevelController.rotationAngle));
				}
				
		
				// Within one sprite height of the player's centre, Y is pushed negative if the
				// actor sits at smaller Y with room above (_y > height), or if it sits at larger Y
				// but within height + 60 of _fixedHeight. In every other case Y is pushed
				// positive.
				if(Math.abs(actor._sprite.getCenterY() - LevelController.game.playerShip._sprite.getCenterY()) < actor._sprite.getHeight()){
					if((actor._sprite.getCenterY() < LevelController.game.playerShip._sprite.getCenterY() && actor._sprite._y>actor._sprite.getHeight()) ||
							(actor._sprite.getCenterY() > LevelController.game.playerShip._sprite.getCenterY() && actor._sprite._y > Engine._fixedHeight - actor._sprite.getHeight() - 60)){
						actor._sprite.accelerate(0.0F, -actor._speedY * 2,
								0.0F, -actor._speedY, true);
					}else{
						actor._sprite.accelerate(0.0F, actor._speedY* 2,
								0.0F, actor._speedY, true);
					}
				}else{
					// When the gap is larger, the push is a quarter of the current y velocity in
					// the opposite direction, with 0 as the fourth argument.
					actor._sprite.accelerate(0.0F, -actor._sprite._velocityY/4,
							0.0F, 0.0F, true);
				}
				// This timestamp gates the next turn.
				actor.lastTurnTime = Engine.getTime();
			}
		}
	}
}
