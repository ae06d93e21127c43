/*
 * Controls a boss that moves left with its weapons disabled until onEnter. In state 0, onEnter
 * stops horizontal motion, starts a vertical move toward the middle of _fixedHeight, enables every
 * non-null weapon and sets state 1. Vertical moves are accepted only below state 2. Death deals
 * area damage and scores only above state 1.
 */
package game;

import com.bellefen.overkill.SoundManager;
import com.sas.engine.Engine;

final class BossBehavior extends Behavior {
	/**
	 * This sequence is passed to animateCustom as a warning before a type 37 weapon fires.
	 */
	private int burstPattern[] = new int[] {2, 3, 4, 4, 4, 3, 2, 1};

	@Override
	public final void onUpdate(EnemyActor actor) {
		actor._sprite._velocityX = -actor._speedX;
		// Weapons are disabled on every update. Only onEnter turns them back on.
		actor.disableWeapons();
	}

	@Override
	public final void onEnter(EnemyActor actor) {
		switch (actor.state) {
		case 0:
			// A boss in the larger-Y half is pushed toward negative Y, and one at or above the
			// middle toward positive Y.
			if(actor._sprite._y > Engine._fixedHeight / 2)
				actor._sprite.accelerate(0.0f, -actor._speedY / 2,
						0.0f, -actor._speedY, false);
			else
				actor._sprite.accelerate(0.0f, actor._speedY / 2,
						0.0f, actor._speedY, false);
			actor._sprite._velocityX = 0.0f;
			actor.state = 1;
			for(int i=0; i<actor._weapons.length; i++) if(actor._weapons[i]!=null) actor._weapons[i].enable();
			break;
		}

	}

	@Override
	public final void moveDown(EnemyActor actor) {
		if(actor.state < 2)
			actor._sprite.accelerate(0.0f, actor._speedY / 2,
					0.0f, actor._speedY, false);
	}
	
	@Override
	public final void moveUp(EnemyActor actor) {
		if(actor.state < 2)
			actor._sprite.accelerate(0.0f, -actor._speedY / 2,
					0.0f, -actor._speedY, false);
	}
	
	@Override
	public final void onThink(EnemyActor actor) {
		// With a max health of 900 the threshold is 300. onLowHealth runs on every think below
		// that.
		if (actor._health < (actor._maxHealth / 3))
			onLowHealth(actor);
		
		// The pre-shot animation applies only when the first weapon has type 37, is enabled, is
		// due within 400 ms, and no animation is playing.
		if (actor._weapons[0] != null && actor._weapons[0]._classType  == 37) {
			if (!actor._weapons[0]._disabled
					&& ((actor._weapons[0]._nextShotTime - Engine.getTime()) < 400L)
					&& !actor._sprite.isAnimating()) {
				actor._sprite.animateCustom(burstPattern, 60f, 1, false);
			}
		}
	}

	@Override
	public final void onWeaponFired(int weaponType)
	{
		if(weaponType == 37)
			SoundManager.playSound(16);
	}


	@Override
	public final void onKilled(EnemyActor actor) {
		// Bosses killed at state 1 or below deal no area damage and give no score.
		if (actor.state > 1) {
			LevelController.applyAreaDamage(actor._sprite.getCenterX(),
					actor._sprite.getCenterY(), actor._contactDamage, 100f, true,
					false, 0);
			LevelController.applyDamageScored(actor._maxHealth, actor, false);
		}

	}
}
