/*
 * Moves the enemy left on every update and pushes its weapons' next shot times forward each time.
 * The first weapon goes 1200 ms ahead. The second goes 10 s ahead about 30% of the time, and
 * otherwise 1000 to 2499 ms ahead. Death deals area damage and scores max health.
 */
package game;

import com.sas.engine.Engine;

final class ShooterBehavior extends Behavior {

	@Override
	public final void onUpdate(EnemyActor actor) {
		
		actor._sprite._velocityX = -actor._speedX;
		if(actor._weapons[0]!=null) actor._weapons[0]._nextShotTime = Engine._time + 1200L;
		if(actor._weapons[1]!=null)
		{
			if (LevelController.random.nextFloat() > 0.7)
				actor._weapons[1]._nextShotTime = Engine._time + 10000L;
			else
				actor._weapons[1]._nextShotTime = Engine._time + 1000L + (int)(LevelController.random.nextFloat()*1500f);
		}
	}

	@Override
	public final void onKilled(EnemyActor actor) {
		LevelController.applyAreaDamage(actor._sprite.getCenterX(),
				actor._sprite.getCenterY(), actor._contactDamage, 100f, true,
				false, 0);
		LevelController.applyDamageScored(actor._maxHealth, actor, false);
	}
}
