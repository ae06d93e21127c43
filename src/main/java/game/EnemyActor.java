/*
 * Implements an enemy that returns itself to its pool on death and hands update, fire and movement
 * hooks to a replaceable Behavior. Timed effects live in _effectEndTime slots: slot 0 for weapon
 * rate and cooldown multipliers, the slow slot for shock, and the damage slot for weapon damage
 * multipliers. applyShock slows the sprite, disables weapons and extends the slow timer.
 * updateEffects restores each effect once its time has passed, so it must keep being called. A
 * shield overlay can be shown with a 25 s cooldown.
 */
package game;

import com.bellefen.overkill.Overkill;
import com.sas.engine.Engine;
import com.sas.engine.entities.AbstractActor;
import com.sas.engine.entities.AbstractWeapon;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.physics.PsxShape;
import app.pool.SpritePool;

public final class EnemyActor extends AbstractActor {
	/**
	 * When this is non-null, kill checks the actor back in here.
	 */
	public ObjectPool pool;
	
	public boolean collidable;
	public int groupId = -1;
	public int targetId = -1;
	public int rank = 0;

	public int pointsValue;

	public Behavior behavior;
	/**
	 * AimingBehavior and BossBehavior move it from 0 to 1 in onEnter, and kill resets it to 0.
	 */
	public int state;
	/**
	 * Holds up to 8 types added by recordType. A 0 marks a free slot.
	 */
	public int[] dropList;
	public boolean scored = false;

	public long notifyTime;
	public long lastEventTime;
	/**
	 * triggerEvent forwards events only once the current time reaches this value.
	 */
	public long cooldownEndTime;

	/**
	 * AimingBehavior reads this to turn at most every 250 ms.
	 */
	public long lastTurnTime;

	// shield overlay, shown at most once every 25 seconds
	public Sprite overlaySprite;
	public long shieldReadyTime;
	public boolean overlayVisible;

	/**
	 * This is refilled to maxShieldEnergy each time the overlay is shown.
	 */
	public float shieldEnergy;

	public float maxShieldEnergy;

	public long nextAttackTime;

	public long spawnTime;

	public boolean isBoss = false;
	
	public boolean spawned = false;

	public EnemyActor homingTarget;

	public boolean useSecondSlot;

	// definition-only flags read by the loader's users
	public boolean preload;
	public int[] childTypes;
	public boolean special;
	public boolean countsAsTarget;
	
	public EnemyActor(Sprite sprite, PsxShape shape) {
		super(sprite, shape);
	}
	
	public int layerOffset = 0;
	
	@Override
	public final void kill()
	{
		// Cleared before check-in so a reused instance starts in state 0 with no homing target.
		state=0;
		homingTarget = null;
		super.kill();
		// The pool check-in happens after super.kill, so the instance is pooled only after it has
		// been killed.
		if(pool!=null) pool.checkIn(this);
	}

	public final void triggerEvent(int eventCode, EnemyActor other)
	{
		if(cooldownEndTime <= Engine.getTime())
			Overkill.getInstance().handleGameEvent(eventCode, this, other);
	}
	
	public boolean frozen;
	public final boolean showOverlay() {
		// The 25 s cooldown counts from when the overlay was shown, since hideOverlay leaves
		// shieldReadyTime alone.
		if(overlayVisible) return false;
		else if (Engine.getTime() < shieldReadyTime) return false;
		
		overlaySprite.setVisible(true);
		shieldReadyTime = Engine.getTime() + 25000L;
		overlayVisible = true;
		shieldEnergy = maxShieldEnergy;
		return true;
	}

	/**
	 * Does nothing when the overlay is already hidden. Otherwise it also stops the overlay
	 * animation.
	 */
	public final void hideOverlay() {
		if(overlayVisible)
		{
			overlaySprite.setVisible(false);
			overlaySprite.stopAnimation();
			overlayVisible = false;
		}
	}
	
	public final void fireManualWeapons()
	{
		// While shocked nothing fires, and weapons with _autoFire are always skipped.
		if(!isShocked())
		for(int i=0; i<_weapons.length; i++)
		{
		if(_weapons[i]!=null && !_weapons[i]._autoFire)
		{
			fireWeapon(i);
		}
		}
	}
	
	public final void disableWeapons() {
		for (int i = 0; i < _weapons.length; i++)
			if (_weapons[i] != null)
				_weapons[i].disable();
	}
	
	public final void recordType(int type)
	{
		// The array is created on first use. Once all 8 slots are nonzero, further types are
		// dropped.
		if(dropList==null)
			dropList = new int[8];
			for(int i=0; i<dropList.length; i++)
				if(dropList[i]==0)
				{
					dropList[i]=type;
					break;
				}
	}
	
	
	public final void updateBehavior()
	{
		// Exceptions from the behavior are printed and swallowed, so a failing hook does not break
		// the caller's update.
		if(behavior!=null)
			try{ behavior.onUpdate(this); }
			catch(Exception e) { e.printStackTrace(); }
	}

	@Override
	public final void onShoot(AbstractWeapon weapon, int id) {
		if(behavior!=null)
			try  {behavior.onWeaponFired(weapon._classType); }
			catch(Exception e) { e.printStackTrace(); }
	}
	
	public final void applyShock(int d) // duration in ms
	{
		// The listed class types and any actor with _speedX exactly 80 are immune to shock.
		if(!(_classType == 10||
			_classType == 45||_classType == 46||_classType == 49||_classType == 48||
			_classType == 47 || _classType == 52 || _classType == 53 || _classType == 54||
			_speedX == 80F))
		{
			shocked = true;
			// isShocked reads the timer, not the flag set just above, so the bolt sprite is
			// spawned only when no slow is already running.
			if(!isShocked())
			{
				Sprite s = SpritePool.getInstance().spawn(14);
				s.setScale(1F, 1F);
				// The bolt is attached at the half-width edge that matches the sign of the x
				// velocity.
				if (_sprite._velocityX > 0)
					s.attachTo(_sprite, _sprite.getWidth() / 2 - (s.getWidth() / 2), 0F);
				else
					s.attachTo(_sprite, -_sprite.getWidth() / 2 + s.getWidth() / 2, 0F);

				s.setOutOfPlayAreaHandler(OutOfBoundsHandler.mDefaultHandler);
				s.setOutOfBoundsHandler(null);
				s.setAnimationHandler(null);
				s.animate(1, 3, 70F);
			}
			_sprite._speedMod = 0.4F;
			for(int i=0; i<_weapons.length; i++) if(_weapons[i]!=null) _weapons[i].disable();
			
			// Extends from whichever is later, now or the current end. With now = 1000, end = 1500
			// and d = 2000 the result is 3500. If the end had already passed, the result is 3000.
			_effectEndTime[Balance.slowEffectIndex] = Math.max(Engine.getTime(), _effectEndTime[Balance.slowEffectIndex])+d;
		}
	}
	
	private boolean shocked;
	
	private final boolean isShocked()
	{
		return Engine.getTime() < _effectEndTime[Balance.slowEffectIndex];
	}
	
	@Override
	public final void updateEffects() {
		// Once expired, slot 0 resets every weapon's cooldown and rate multipliers to 1 and clears
		// the slot so this runs once.
		if (_effectEndTime[0] > 0L && (Engine._time >= _effectEndTime[0])) {
			for(int i=0; i <this._weapons.length; i++) if(this._weapons[i]!=null) this._weapons[i]._cooldownMulti=1.0F;
			for(int i=0; i <this._weapons.length; i++) if(this._weapons[i]!=null) this._weapons[i]._rateMulti=1.0f;
			_effectEndTime[0] = 0L;
		}
		
		if (_effectEndTime[Balance.damageEffectIndex] > 0L && (Engine._time >= _effectEndTime[Balance.damageEffectIndex])) {
			for(int i=0; i <this._weapons.length; i++) if(this._weapons[i]!=null) this._weapons[i]._damageMulti=1.0F;
			_effectEndTime[Balance.damageEffectIndex] = 0L;
		}
	
		// When the slow ends, speed and weapons are restored, and only the first child whose
		// texture asset name contains "bolt" is removed.
		if (_effectEndTime[Balance.slowEffectIndex] > 0L && (Engine._time >= _effectEndTime[Balance.slowEffectIndex])) {
			
			_sprite._speedMod=1f;
			for(int i=0; i<_weapons.length; i++) if(_weapons[i]!=null) _weapons[i].enable();
			_effectEndTime[Balance.slowEffectIndex] = 0L;

		if(shocked)
		{
			for(int i=0; i<_sprite._children.size(); i++)
				if(_sprite._children.get(i)._texture._assetName.contains("bolt"))
				{
					_sprite._children.get(i).kill();
					break;
				}
			shocked=false;
		}
		_sprite.setRGB(1.0F, 1.0F, 1.0F);
		}
		
		else if(_effectEndTime[Balance.slowEffectIndex] > Engine._time) {
			_sprite.setRGB(0.5F, 0.6f, 1.0F);
			shocked = true;
		}
	}
}
