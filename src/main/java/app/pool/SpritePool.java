package app.pool;

import game.EnemyActor;

import android.util.Log;

import com.bellefen.overkill.Settings;
import com.bellefen.overkill.SoundManager;
import com.sas.engine.Engine;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.AnimationHandler;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.render.Texture;
import com.sas.engine.spritemodifiers.Grow;
import com.sas.engine.util.Debug;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.Random;

/**
 * Pool of effect and character sprites, reused by texture.
 * 
 * @see Sprite
 * 
 */
public final class SpritePool extends ObjectPool<Sprite> {

	private Texture[] textures;
	private EnemyActor[] definitions;
	
	/**
	 * Time of the last spawned impact effect.
	 */
	private long lastEffectTime;
	
	private static SpritePool instance;
	
	private Random random;

	/** Loader-controlled definition allocation */
	public SpritePool(Texture[] textures, EnemyActor[] definitions) {
		this.textures = textures;
		this.definitions = definitions;
		// The most recently constructed pool becomes the shared instance returned by
		// getInstance().
		instance = this;
		random = new Random();
	}

	@Override
	public final Object create(int type) {
		Sprite s;
		if (type >= 0) {
			// Non-negative types are built with their definition's texture so the texture match in
			// obtainSprite can find them again; negative types have no definition and use
			// textures[0].
			s = new Sprite(textures[definitions[type]._textureId]); // Texture will likely get swapped - take a safe bet here
		} else {
			s = new Sprite(textures[0]);
		}
		s.setPool(this);
		// Negative types go to the effect layers, the rest to the character layer
		if (type == -1) {
			Engine.getInstance().addSprite(s, 5);
		} else if (type == -2) {
			Engine.getInstance().addSprite(s, 3);
		} else {
			Engine.getInstance().addSprite(s, 9);
		}
		return s;
	}
	
	/**
	 * Removes items in the pool.
	 * 
	 * This flags up to maxItems locked sprites for removal from the engine and kills them.
	 * 
	 */
	public final void purge() {
		int cnt = 0;
		final int maxItems = 300;
		// Always takes index 0, so each pass advances only if kill() moves the sprite out of
		// locked; at most 300 sprites are handled per call either way.
		for (int i = 0; i < maxItems && locked.size() > 0; ++i) {
			locked.get(0).markForRemoval(); // Flag for removal off engine list on next loop cycle
			locked.get(0).kill(); // Also tell pool to release this
			cnt++;
		}
		Log.v(this.getClass().getSimpleName(), "Purged " + cnt + " items.");
	}

	public final Sprite spawn(int type) {

		// Safety
		if (definitions == null) {
			Debug.warning("No definitions loaded");
		} else if (definitions[type] == null) {
			Debug.warning("No definition loaded for sprite type " + type);
		}
		if (textures[definitions[type]._textureId] == null) {
			Log.w("SpriteFactory", "Null texture: " + type + " / " + definitions[type]._textureId);
		}

		// Set the texture
		Texture t = textures[definitions[type]._textureId];

		// These creations and allocations could eventually be optimised
		// Trade-off versus readability

		Sprite sprite = obtainSprite(type, t);

		// A recycled sprite may come from the checkOut fallback with another texture, so after the
		// reset the texture is swapped only when it differs.
		sprite.reset(true);
		if (sprite.getTexture() != t) {
			sprite.setTexture(t);
		}
		// Types 0 and 15 are self-expanding bursts: the scale starts at the grow start value (0.8
		// and 0.3) and the fade runs 50 ms past the grow. Every other type is reset to scale 1.
		if (type == 0) {
			GrowPool gp = GrowPool.getInstance();
			Grow g = (Grow)gp.checkOut(0);
			g.setPool(gp);
			g.set(700, 0.8f, 2f, AnimationHandler.mDefaultHandler);
			sprite.addModifier(g);
			sprite.fadeOut(750);
			sprite.setScale(0.8f, 0.8f);
		} else if (type == 15) {
			GrowPool gp = GrowPool.getInstance();
			Grow g = (Grow)gp.checkOut(0);
			g.setPool(gp);
			g.set(1000, 0.3f, 1.5f, AnimationHandler.mDefaultHandler);
			sprite.addModifier(g);
			sprite.fadeOut(1050);
			sprite.setScale(0.3f, 0.3f);
		} else {
			sprite.setScale(1f, 1f); // Reset any scaling
		}
		sprite.setVisible(true);

		// Set the sprite attributes
		sprite.revive(); // Re-enable action handlers, if any
		sprite._textureId = definitions[type]._textureId;

		// Set animation if defined
		if (definitions[type]._sprite._animateStartTile != definitions[type]._sprite._animateEndTile) {

			sprite.animate(
				definitions[type]._sprite._animateStartTile,
				definitions[type]._sprite._animateEndTile,
				definitions[type]._sprite._animateTime,
				definitions[type]._sprite._animateRemainingLoops,
				definitions[type]._sprite._animateReturnToStart
			);
			sprite.setAnimationHandler(AnimationHandler.mDefaultHandler);
		}

		sprite.setOutOfPlayAreaHandler(OutOfBoundsHandler.mDefaultHandler);
		
		// Return it
		return sprite;
	}

	/**
	 * Navigates the unused sprites to find same texture, failsafe recreate sprite if needed.
	 * 
	 * @param type
	 * @param texture
	 */
	private synchronized Sprite obtainSprite(int type, Texture texture) {
		// Matches on texture identity (==), not equality. The loop returns right after remove(),
		// so removing during the scan is fine.
		final int max = unlocked.size();
		for (int i = 0; i < max; ++i) {
			Sprite s = unlocked.get(i);
			if (s != null && s.getTexture() == texture) {
				unlocked.remove(s);
				locked.add(s);
				return s;
			}
		}
		// With no idle sprite on this texture, checkOut builds one through create(type), which
		// uses the same texture.
		return (Sprite)checkOut(type); // Rebuild failsafe
	}

	/**
	 * Get an existing instance of the sprite pool.
	 */
	public static SpritePool getInstance() {
		return instance;
	}
	
	public final void spawnImpact(final EnemyActor actor, final float magnitude) {
		spawnImpactThrottled(actor, magnitude, false);
	}

	/**
	 * Spawn an impact effect at position of an object being hit.
	 * @param actor Object that was hit.
	 * @param power Magnitude of the impact.
	 * @param overrideThrottle Skip the timing checks.
	 */
	public final void spawnImpactThrottled(final EnemyActor actor, final float power, final boolean overrideThrottle) {

		// The sign of power is dropped, so a negative hit scales like a positive one.
		final float magnitude = Math.abs(power);
		
		// High-end devices use a 200 ms spawn window and 0 ms effect spacing; other devices use
		// 500 ms and 100 ms.
		final int minSpawnTime = (DeviceProperty.mHighEnd ? 200 : 500);
		final int minEffectTime = (DeviceProperty.mHighEnd ? 0 : 100);

		// Abort unless overridden or the actor's last effect is older than the spawn window
		if (!overrideThrottle && (Engine._time - actor.notifyTime) < minSpawnTime) {
			return;
		}
		if (overrideThrottle || (Engine._time - lastEffectTime) >= minEffectTime) {
			actor.notifyTime = Engine.getTime();
			lastEffectTime = Engine.getTime();
		} else {
			return;
		}

		final Sprite target = actor._sprite;

		// Actors with a behavior, the player and the listed class types get the full glow, sound
		// and shake effect. All others get one debris sprite.
		if (actor.behavior != null || actor._isPlayer || actor._classType == 4 || actor._classType == 13 || actor._classType == 6 || actor._classType == 7 || actor._classType == 11 || actor._classType == 12) {

			if (actor.behavior != null || actor._isPlayer) {
				Sprite s = spawn(8);
				s._x = target.getCenterX() - s.getWidth() / 2f;
				s._y = target.getCenterY() - s.getHeight() / 2f;
				s.setScale(0.2f, 0.2f);

				GrowPool gp = GrowPool.getInstance();
				Grow g = (Grow)gp.checkOut(0);
				g.setPool(gp);
				// Duration and target scale grow with magnitude. For example, magnitude 1 gives
				// 420 ms and scale 0.1 to 2.0, and the fade uses the same duration.
				g.set(300 + (int)(120f * magnitude), 0.1f, 1f + magnitude, AnimationHandler.mDefaultHandler);
				s.addModifier(g);

				s.fadeOut(300 + (int)(120f * magnitude));
				s.setRGB(1f - random.nextFloat() / 4f, 1f - random.nextFloat() / 4f, 1f - random.nextFloat() / 4f);
				s.setVelocity(target._velocityX / 3f, target._velocityY / 2f + 15f);
			}

			// Glow
			Sprite glow = spawn(7);
			glow._x = target.getCenterX() - glow.getWidth() / 2f;
			glow._y = target.getCenterY() - glow.getHeight() / 2f;
			glow.setScale(0.1f, 0.1f);
			glow.startRotating(45f);
			GrowPool gp2 = GrowPool.getInstance();
			Grow g2 = (Grow)gp2.checkOut(0);
			g2.setPool(gp2);
			// For example, magnitude 1 gives 380 ms and scale 0.3 to 1.7.
			g2.set(300 + (int)(80f * magnitude), 0.3f, 1.2f + magnitude / 2f, AnimationHandler.mDefaultHandler);
			glow.addModifier(g2);
			glow.setVelocity(target._velocityX / 2f, target._velocityY / 2f + 10f);
			glow.fadeOut(300 + (int)(80f * magnitude));

			// Play a noise
			SoundManager.playSound(0 + (int)(Engine._time % 3));

			// For example, magnitude 1.5 shakes with strength 0.5 for 575 ms.
			if (magnitude > 1.25f) {
				Engine.getInstance().shake(magnitude - 1f, 500 + (int)(50f * magnitude));
			}

			if (Engine.getInstance() != null && Settings.vibroEnabled) {
				// The duration passed is 15 * (2 + magnitude), so magnitude 0 gives 30 and
				// magnitude 1 gives 45.
				Engine.getInstance().vibrate((int) ((15f * (2f + magnitude))));
			}

			if (DeviceProperty.mHighEnd) {
				// For nextFloat values in [0,1) this picks a debris type from 1 to 5.
				final int debrisType = (int)Math.floor(random.nextFloat() * 5f) + 1;
				Sprite debris = spawn(debrisType);
				// At magnitude 0 the scale of 1 set by spawn is kept.
				if (magnitude > 0f) {
					debris.setScaleX(magnitude);
					debris.setScaleY(magnitude);
				}
				debris._x = target.getCenterX() - debris.getWidth() / 2f;
				debris._y = target.getCenterY() - debris.getHeight() / 2f;
				debris.setVelocity(target._velocityX / 2f, target._velocityY / 2f + 10f);
			}

		} else  {

			final int type = (int)Math.floor(random.nextFloat() * 5f) + 1;

			Sprite s = spawn(type);
			if (magnitude > 0f) {
				s.setScaleX(magnitude);
				s.setScaleY(magnitude);
			}
			s._x = target.getCenterX() - s.getWidth() / 2f;
			s._y = target.getCenterY() - s.getHeight() / 2f;
			s.setVelocity(target._velocityX / 2f, target._velocityY / 2f + 10f);

		}
	}

	/**
	 * Generic pop-up spawner.
	 * 
	 * @param e
	 * @param type
	 */
	public final void spawnPopup(final EnemyActor e, final int type) {
		Sprite eff = this.spawn(type);
		// The scale is set first so that the width used for centring and clamping is the scaled
		// one.
		eff.setScale(0.4f, 0.4f);
		// X is clamped to [0, _fixedWidth - width] so the pop-up stays fully on screen
		// horizontally. Y is only kept at or above 0.
		eff._x = Math.max(0, Math.min(e._sprite.getCenterX() - eff.getWidth() / 2f, Engine._fixedWidth - eff.getWidth()));
		eff._y = Math.max(0, e._sprite.getCenterY() - eff.getHeight() / 2f); 
		eff._velocityY = -60f;
		GrowPool gp = GrowPool.getInstance();
		Grow g = (Grow)gp.checkOut(0);
		g.setPool(gp);
		// Grows from the current scale to double it over 200 ms.
		g.set(200, eff._scaleX, eff._scaleX * 2f, null);
		eff.addModifier(g);
		eff.fadeOut(800);
	}

	/**
	 * Spawn a glow effect at position of an object.
	 * @param e Object to spawn the glow on.
	 * @param magnitude Magnitude of the glow.
	 */
	public final void spawnGlow(final EnemyActor e, final float magnitude) {

		// Glow
		Sprite glow = this.spawn(8);
		glow._x = e._sprite.getCenterX() - glow.getWidth() / 2f;
		glow._y = e._sprite.getCenterY() - glow.getHeight() / 2f;
		glow.setScale(0.2f, 0.2f);
		glow.setARGB(0.7f, 0.5f, 0.6f, 1f);

		GrowPool gp = GrowPool.getInstance();
		Grow g = (Grow)gp.checkOut(0);
		g.setPool(gp);
		g.set(200 + (int)(50f * magnitude), 0.2f, 0.5f + magnitude / 3f, AnimationHandler.mDefaultHandler);
		glow.addModifier(g);
		glow.setVelocity(0f, 0f);
	}

	public final void kickOffScreen() {
		int removedAmount = 0;
		for (int i = locked.size() - 1; i >= 0; --i) {
			final Sprite s = locked.get(i);
			if (s != null && !s._onScreen) {
				Log.v(this.getClass().getSimpleName(), "Kicked sprite " + (s._texture == null ? "(no texture)" : s._texture._assetName) + ", reason:");
				if (!s._onScreen) {
					Log.v(this.getClass().getSimpleName(), "- off screen (x=" + s._x + ", handler=null? " + (s._outOfBoundsHandler == null) + ")");
				}
				s.kill();
				removedAmount++;
			}
		}
		if (removedAmount > 0) {
			Log.v(this.getClass().getSimpleName(), "Kicked " + removedAmount + " lazy items from pool.");
		}
	}

	/**
	 * After this call, spawn has no definitions to read until a new pool is constructed.
	 */
	public final void clearDefinitions() {
		definitions = null;
	}

}
