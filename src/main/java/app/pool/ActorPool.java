/*
 * Recycles enemy actors for spawning. The constructor pre-warms the pool by spawning 150 class-0
 * actors, then calling kill on the locked ones. spawnActor takes an actor, preferring a free one
 * with the same texture. It copies the class definition onto the actor, then adds per-class
 * variations: random size, spin, tint or speed, extra sprites from SpritePool, a layer move, and
 * level-based contact damage. Finally it resets health and activates the collision shape.
 * spawnActor needs loaded definitions, and releaseDefinitions clears both the definitions and the
 * static instance.
 */
package app.pool;

import game.EnemyActor;
import game.SaveManager;

import android.util.Log;

import com.bellefen.overkill.Overkill;
import com.sas.engine.Engine;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.physics.Rectangle;
import com.sas.engine.render.Texture;
import com.sas.engine.util.Debug;
import com.sas.engine.util.Random;

import java.util.ArrayList;

public final class ActorPool extends ObjectPool
{
	private static ActorPool instance;
	private EnemyActor[] actorDefinitions;
	private Texture[] textures;
	private Random random;
	/**
	 * Rolled only for classes 13 and 23, but class 12 reads whatever value was last rolled.
	 */
	private float sizeFactor;
	
	public ActorPool(Texture[] textures, EnemyActor[] actorDefinitions)
	{
		super();
		this.actorDefinitions = actorDefinitions;
		instance = this;
		this.textures = textures;
		
		random = new Random();
		
		// Each new actor comes from create, which puts its sprite on engine layer 5.
		for(int i = 0; i < 150; i++)
			spawnActor(0);

		// Kills locked actors from the front until the locked list is empty, with at most 300
		// calls.
		for(int i = 0; i < 300; i++)
		{
			if(locked.size() > 0)
				((EnemyActor)locked.get(0)).kill();
			else
				break;
		}
	}
	
	public final EnemyActor spawnActor(int classId)
	{
		// These warnings only log; the lookup below still indexes actorDefinitions[classId].
		if(actorDefinitions == null)
			Debug.warning("No definitions loaded");
		else if(actorDefinitions[classId] == null)
			Debug.warning("No definition loaded for actor type "+classId);
		
		EnemyActor actor = acquireActor(classId, textures[actorDefinitions[classId]._textureId]);
		actor._sprite.reset();
		actor._sprite.revive();
		actor._sprite.setOutOfPlayAreaHandler(OutOfBoundsHandler.mDefaultHandler);
		actor._classType = classId;
		actor._isPlayer = false;
		if(textures[actorDefinitions[classId]._textureId] != null)
			actor._sprite.setTexture(textures[actorDefinitions[classId]._textureId]);
		else
		{	
			if(classId != 0) Log.w("ActorFactory", "Null texture: "+classId+" / "+actorDefinitions[classId]._textureId);
		}
		actor._sprite.setScale(actorDefinitions[classId]._sprite._scaleX, actorDefinitions[classId]._sprite._scaleY);
		actor._textureId = actorDefinitions[classId]._textureId;
		actor._contactDamage = actorDefinitions[classId]._contactDamage;
		actor._motionType = actorDefinitions[classId]._motionType;
		actor._maxHealth = actorDefinitions[classId]._maxHealth;
		// Every actor moves 80 faster horizontally than its definition states.
		actor._speedX = actorDefinitions[classId]._speedX + 80f;
		actor._speedY = actorDefinitions[classId]._speedY;
		actor._shape.setScale(actorDefinitions[classId]._shape._scale);
		actor._isItem = actorDefinitions[classId]._isItem;
		actor.isBoss = actorDefinitions[classId].isBoss;
		actor.pointsValue = actorDefinitions[classId].pointsValue;
		actor.rank = actorDefinitions[classId].rank;
		actor.spawned = actorDefinitions[classId].spawned;
		actor.frozen = actorDefinitions[classId].frozen;
		actor.layerOffset = actorDefinitions[classId].layerOffset;
		if(classId == 13 || classId == 23)
		{
			// Example: if nextFloat returns 0.5, the factor is 1.1. The sprite and shape scale by
			// 1.1, spin is 55 negated because 1.1 is not above 1.1, and health and points scale by
			// 1.2.
			sizeFactor = 0.6f + random.nextFloat();
			actor._sprite.setScale(actorDefinitions[classId]._sprite._scaleX * sizeFactor, actorDefinitions[classId]._sprite._scaleY * sizeFactor);
			actor._sprite.startRotating(50f * sizeFactor * (sizeFactor > 1.1f ? 1 : -1));
			actor._shape.setScale(actorDefinitions[classId]._shape._scale * sizeFactor);
			// The scaling uses the health already copied from the definition, so it applies once
			// per spawn.
			actor._maxHealth = (int)((0.1f + sizeFactor) * actor._maxHealth);
			actor.pointsValue = (int)((0.1f + sizeFactor) * actorDefinitions[classId].pointsValue);
			actor._sprite.setRGB(1-random.nextFloat()/6, 1-random.nextFloat()/4, 1-random.nextFloat()/4);
			if(classId == 23)
			{
				// Class 23 also moves 1 to 1.5 times faster horizontally, plus a random vertical
				// speed scaled by 30.
				actor._speedX *= (random.nextFloat()/2 + 1);
				actor._speedY = 30f * random.nextFloatShifted();
			}
		}
		else if((classId >= 24 && classId <= 30) || classId == 57 || classId == 58 || classId == 59)
		{
			float offset = random.nextFloatShifted();
			actor._sprite.startRotating(30f*offset);
		}
		else if(classId == 22)
		{
			float offset = random.nextFloatShifted();
			actor._sprite.startRotating(60f*offset);
		}
		else if(classId == 3)
		{
			// Class 3 contact damage is a negative share of the player's max health: half on level
			// 0, a quarter on levels 1–3. Other levels keep the definition's value.
			switch(SaveManager.getLevel())
			{
				case 0:
					actor._contactDamage = -Overkill.getInstance().playerShip._maxHealth/2;
					break;
				case 1:
				case 2: 
				case 3:
					actor._contactDamage = -Overkill.getInstance().playerShip._maxHealth/4;
					break;
				default:
					break;
			}
		}
		else if(classId == 12)
		{
			// This reuses the sizeFactor field from the last class 13 or 23 spawn without rolling
			// a new one. Before any such spawn it is 0, giving a spin rate of 0.
			actor._sprite.startRotating((50f * sizeFactor) * (sizeFactor > 1.1f ? 1 : -1));
		}
		
		// create() puts actors on layer 5, and a nonzero layerOffset moves the sprite to
		// layerOffset+5. With zero, a reused sprite stays on the layer its last spawn left it on.
		if(actor.layerOffset != 0)
		{
			Engine.getInstance().removeSprite(actor._sprite, actor._sprite._layerId);
			Engine.getInstance().addSprite(actor._sprite, actor.layerOffset+5);
		}
		
		for(int i = 0; i < actorDefinitions[classId]._weapons.length; i++)
		{
			// Weapon objects are assigned by reference. A slot that is null in the definition
			// keeps whatever a reused actor already had.
			if(actorDefinitions[classId]._weapons[i] != null)
				actor._weapons[i] = actorDefinitions[classId]._weapons[i];
		}

		// Health is reset only after maxHealth is final, so the random scaling for classes 13 and
		// 23 is included.
		actor._health = actor._maxHealth;
		actor.scored = actorDefinitions[classId].scored;
		
		actor.revive();
		actor._shape.updatePosition();
		actor._shape._active = true;
		
		if(classId == 4)
		{
			// Each attached sprite has its out-of-play-area, out-of-bounds and animation handlers
			// cleared after being attached to the actor's sprite.
			Sprite engines = SpritePool.getInstance().spawn(11);
			engines.setScale(0.5f, 0.5f);
			engines.attachTo(actor._sprite, (actor._sprite.getWidth()/2) + (engines.getWidth()/2) - 3, 3f);
			engines.setOutOfPlayAreaHandler(null);
			engines.setOutOfBoundsHandler(null);
			engines.setAnimationHandler(null);
			engines.animate(1, 3, 70);
		}
		else if(classId == 35)
		{
			Sprite aura = SpritePool.getInstance().spawn(17);
			aura.setScale(1, 1);
			aura.attachTo(actor._sprite, -(actor._sprite.getWidth()/2) + (aura.getWidth()/4), -3f);
			aura.setOutOfPlayAreaHandler(null);
			aura.setOutOfBoundsHandler(null);
			aura.setAnimationHandler(null);
			aura.animate(1, 3, 70);
		}
		else if(classId == 2)
		{
			Sprite wing = SpritePool.getInstance().spawn(18);
			wing.setScale(actor._sprite._scaleX, actor._sprite._scaleY);
			wing.attachTo(actor._sprite, -(actor._sprite.getWidth()/2) + (wing.getWidth()) + 10f, -(actor._sprite.getHeight()/2) - (wing.getHeight()/2) + 9f);
			wing.setOutOfPlayAreaHandler(null);
			wing.setOutOfBoundsHandler(null);
			wing.setAnimationHandler(null);
		}
		else if(classId == 45)
		{
			Sprite wing = SpritePool.getInstance().spawn(18);
			wing.setScale(actor._sprite._scaleX, actor._sprite._scaleY);
			wing.attachTo(actor._sprite, (wing.getWidth()/2) + 18f, -(actor._sprite.getHeight()/2) - (wing.getHeight()/2) + 13f);
			wing.setOutOfPlayAreaHandler(null);
			wing.setOutOfBoundsHandler(null);
			wing.setAnimationHandler(null);
		}
		else if(classId == 19 || classId == 50)
		{
			actor._sprite._rotation = 180;
		}
		
		// Animation starts only when the definition spans more than one tile.
		if (actorDefinitions[classId]._sprite._animateStartTile != actorDefinitions[classId]._sprite._animateEndTile) {
			actor._sprite.animate(
					actorDefinitions[classId]._sprite._animateStartTile,
					actorDefinitions[classId]._sprite._animateEndTile,
					actorDefinitions[classId]._sprite._animateTime
				);
		}
		
		return actor;
	}
	
	// reuses a free actor that already has the given texture, else checks out a new one
	private synchronized EnemyActor acquireActor(int classId, Texture texture)
	{
		// Textures are compared by reference. The method returns right after removing the actor,
		// so the changed list is never iterated again.
		for(int i = 0, length = unlocked.size(); i < length; i++)
		{
			EnemyActor actor = (EnemyActor) unlocked.get(i);
			if(actor != null && actor._sprite != null && actor._sprite.getTexture() == texture)
			{
				unlocked.remove(actor);
				locked.add(actor);
				return actor;
			}
		}
		
		// With no free actor on a matching texture, it falls back to the base pool's checkOut.
		return (EnemyActor) checkOut(classId);
	}
	
	public static ActorPool getInstance()
	{
		return instance;
	}
	
	public static ArrayList getLockedActors()
	{
		// Returns the pool's live locked list, not a copy.
		return instance.locked;
	}
	
	public final void releaseDefinitions()
	{
		actorDefinitions = null;
		// After this, getInstance and getLockedActors have no pool to use.
		instance = null;
	}

	@Override
	protected final Object create(int classId) {
		// New actors start with textures[0] at x = -width, with an inactive shape and a
		// back-reference to this pool. spawnActor later sets the real texture.
		EnemyActor actor = new EnemyActor(new Sprite(textures[0]), new Rectangle());
		Engine.getInstance().addSprite(actor._sprite, 5);
		actor._sprite._x = -actor._sprite.getWidth();
		actor._shape._active = false;
		actor.pool = this;
		return actor;
	}
}
