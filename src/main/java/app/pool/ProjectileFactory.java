/*
 * Pools projectile actors so they can be reused: the constructor records the texture and
 * definition arrays, makes itself the shared instance and pre-fills the pool. obtain hands out an
 * actor rebuilt from its type's definition, preferring a released actor that already uses the same
 * texture. update runs, at most once per 50 ms, timed self-destruction, homing and HD trail
 * effects over the locked actors. kickStaleItems releases actors that are off screen, dead or
 * older than 30 s. The locked and unlocked lists come from ObjectPool; the factory must be
 * constructed before getInstance or getLockedList return anything usable.
 */
package app.pool;

import game.EnemyActor;
import game.LevelController;

import android.util.Log;

import com.bellefen.overkill.Overkill;
import com.bellefen.overkill.Settings;
import com.sas.engine.Engine;
import com.sas.engine.entities.ObjectPool;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.AnimationHandler;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.physics.Rectangle;
import com.sas.engine.render.Texture;
import com.sas.engine.spritemodifiers.Grow;
import com.sas.engine.util.Debug;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.Random;

import java.util.ArrayList;

/**
 * Object pool for projectiles. Pooled objects are reused
 * by texture, and are set up from a definition of the
 * requested projectile type when obtained.
 */
public final class ProjectileFactory extends ObjectPool
{

    /**
     * Indexed by projectile type; each entry supplies the texture id, scale, contact damage,
     * motion type and animation tile range that obtain copies onto a pooled actor.
     */
    private EnemyActor[] definitions;

    /**
     * Textures, indexed by texture id.
     */
    private Texture[] textures;

    /**
     * Adds a random term to the lifetime and deceleration thresholds in update, so projectiles of
     * the same type do not all act on the same tick.
     */
    private Random random;
    /**
     * Singleton reference
     */
    private static ProjectileFactory instance;

    /**
     * Engine time at which update last ran its body; it throttles update and also serves as "now"
     * for each actor's lastEventTime checks.
     */
    private long lastUpdateTime;
    /**
     * Scratch value for target scoring in update; as a field it is shared by every actor scored in
     * a pass.
     */
    private double angleDelta;

    /**
     * Returns the factory most recently constructed, or null if none has been built yet.
     */
    public static ProjectileFactory getInstance()
    {
        return instance;
    }

    /**
     * Builds a fresh actor when the pool has none to give, with the first texture as a
     * placeholder, since obtain sets the real texture. The sprite is registered with the engine on
     * layer 3 and parked one sprite width left of x = 0, with collision off until the actor is
     * used.
     */
    @Override
    public final Object create(final int index)
    {
        EnemyActor object = new EnemyActor(new Sprite(textures[0]), new Rectangle());
        Engine.getInstance().addSprite(object._sprite, 3);
        object._sprite._x = -object._sprite.getWidth();
        object._shape._active = false;
        object.pool = this;
        return object;
    }

    /**
     * definitions and textures must be assigned before the pre-fill loop, because each obtain call
     * reads both arrays.
     */
    public ProjectileFactory(final Texture[] textureMap, final EnemyActor[] definitionMap)
    {
        this.definitions = definitionMap;
        instance = this;
        this.textures = textureMap;
        this.random = new Random();
        // Pre-fill the pool, then release the objects again
        for (int i=0; i<150; i++)
        {
            // Nothing is released during this loop, so each call that finds no free actor with a
            // matching texture falls through to checkOut, and the pool grows up front rather than
            // during play.
            this.obtain(0);
        }
        // Kills the head of locked until the list is empty; the 300 cap ends the loop even if kill
        // does not shrink the list.
        for (int i=0; i<300 && locked.size() > 0; i++)
        {
            ((EnemyActor)locked.get(0)).kill();
        }
    }

    /**
     * Obtains a projectile of the given type from the pool
     * and sets it up from that type's definition.
     */
    public final EnemyActor obtain(final int type)
    {
        if (definitions==null)
        {
            Debug.warning("No definitions loaded");
        }
        else if (definitions[type]==null)
        {
            Debug.warning("No definition loaded for projectile" +
                    " type " + type);
        }

        // The texture is looked up through the definition's texture id, not the type number, so
        // several types can share one texture and therefore one set of reusable actors.
        if (textures[definitions[type]._textureId] == null)
        {
            Log.w("ProjectileFactory", "Null texture: "+type+" / "+definitions[type]._textureId);
        }
        // Reuse is matched on texture identity, so an actor freed from one type can serve any
        // other type that uses the same texture.
        EnemyActor object = findUnlocked(type, textures[definitions[type]._textureId]);
        // Every per-use field is overwritten here, so state left by the actor's last use
        // (behavior, health, damage, motion type) does not carry over.
        object.behavior = null;
        object._sprite.reset();
        object._sprite.revive();
        object._sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
        object._classType = type;
        object._health = 1;
        object._textureId = definitions[type]._textureId;
        object._sprite.setTexture(textures[definitions[type]._textureId]);
        object._sprite.setScale(definitions[type]._sprite._scaleX, definitions[type]._sprite._scaleY);
        object._contactDamage = definitions[type]._contactDamage;
        object._motionType = definitions[type]._motionType;
        // Animation starts only when the definition spans more than one tile; a single-tile
        // definition stays static.
        if (definitions[type]._sprite._animateStartTile != definitions[type]._sprite._animateEndTile)
            object._sprite.animate(definitions[type]._sprite._animateStartTile, definitions[type]._sprite._animateEndTile, definitions[type]._sprite._animateTime);
        if (!Settings.hdEnabled)
        {
            // Without HD, some projectiles are drawn as plain colored shapes
            switch (object._classType)
            {
                // Each case below drops the texture, tints the sprite, stops its animation, and
                // shrinks it to half width and to half or a third of its height, while doubling
                // the collision shape's scale. For example, a definition scale of 1.0 by 1.0
                // becomes 0.5 by 0.5 for type 0 and 0.5 by about 0.333 for type 8.
                case 0:
                {
                    object._sprite._texture = null;
                    object._sprite.setColor(1.0f, 0.9f, 0.4f, 1.0f);
                    object._sprite.stopAnimation();
                    object._sprite.setScale(object._sprite._scaleX/2.0f, object._sprite._scaleY/2.0f);
                    object._shape.setScale(2.0f);
                    break;
                }
                case 8:
                {
                    object._sprite._texture = null;
                    object._sprite.setColor(1.0f, 0.6f, 0.3f, 1.0f);
                    object._sprite.stopAnimation();
                    object._sprite.setScale(object._sprite._scaleX/2.0f, object._sprite._scaleY/3.0f);
                    object._shape.setScale(2.0f);
                    break;
                }
                case 10:
                {
                    object._sprite._texture = null;
                    object._sprite.setColor(1.0f, 0.5f, 0.25f, 1.0f);
                    object._sprite.stopAnimation();
                    object._sprite.setScale(object._sprite._scaleX/2.0f, object._sprite._scaleY/2.0f);
                    object._shape.setScale(2.0f);
                    break;
                }
                case 22:
                case 23:
                case 15:
                case 16:
                case 17:
                case 24:
                {
                    object._sprite._texture = null;
                    object._sprite.setColor(0.2f, 0.5f, 1.0f, 1.0f);
                    object._sprite.stopAnimation();
                    object._sprite.setScale(object._sprite._scaleX/2.0f, object._sprite._scaleY/3.0f);
                    object._shape.setScale(2.0f);
                    break;
                }
                case 28:
                {
                    object._sprite._texture = null;
                    object._sprite.setColor(1.0f, 0.7f, 0.5f, 1.0f);
                    object._sprite.stopAnimation();
                    object._sprite.setScale(object._sprite._scaleX/2.0f, object._sprite._scaleY/2.0f);
                    object._shape.setScale(2.0f);
                    break;
                }
            }
        }

        // Collision stays off when obtain returns; the caller, or later code, must switch it on.
        object._shape._active = false;
        object.revive();
        return object;
    }

    /**
     * Finds an unlocked item that uses the given texture,
     * or checks out a new one if there is none.
     * @return An item from the pool, now locked.
     */
    private synchronized EnemyActor findUnlocked(final int data, final Texture texture)
    {
        int size = unlocked.size();
        EnemyActor enemy;
        for (int i = 0; i < size; i++)
        {
            enemy = (EnemyActor) unlocked.get(i);
            if (enemy != null && enemy._sprite != null && enemy._sprite.getTexture() == texture)
            {
                unlocked.remove(enemy);
                locked.add(enemy);
                return enemy;
            }
        }
        return (EnemyActor)checkOut(data);
    }

    /**
     * Updates all the items that are
     * currently locked in this pool.
     */
    public final void update()
    {
        // Engine time must advance more than 50 ms since the last run; otherwise the call does
        // nothing.
        if (Engine.getTime() - lastUpdateTime > 50)
        {
            lastUpdateTime = Engine.getTime();

            int closest = -1;


            for (int a=0; a<locked.size(); a++)
            {
                // Starting best score for this actor: ten times the fixed width squared, which is
                // also the cut-off a candidate target must beat.
                double distance = (Engine._fixedWidth * Engine._fixedWidth) * 10;
                EnemyActor object = (EnemyActor) locked.get(a);
                if (object._dead || !object._sprite._onScreen)
                    continue; /* Don't waste cycles on items that aren't onscreen! */

                // Type 13 slows down while its age is between a randomized start near 500 ms and
                // 2000 ms. Once its age passes about 10 s plus a random term, it receives damage
                // equal to its maximum health through the scoring path.
                if (object._classType == 13)
                {
                    if (object.age() < 2000 && object.age() > 500+(random.nextInt() % 1000))
                    {
                        object._sprite.decelerate(160, 100);
                    }
                    else if (object.age() > 10000 + (random.nextInt() % 3000))
                    {
                        /* Item lasted too long -- self destruct! */
                        LevelController.applyDamageScored(object._maxHealth, object, false);
                    }
                }

                // Type 27 destroys itself in the same way, once its age passes about 3 s plus a
                // random term.
                if (object._classType == 27)
                {
                    if (object.age() > 3000 + (random.nextInt() % 1000))
                    {
                        /* Item lasted too long -- self destruct! */
                        LevelController.applyDamageScored(object._maxHealth, object, false);
                    }
                }

                // Motion type 2 re-steers toward the player at most every 200 ms, once the
                // projectile is 150 ms old. The player becomes its homing target even when the player
                // is off screen.
                if ((lastUpdateTime - object.lastEventTime) > 200 && object._motionType == 2 && object.age() > 150)
                {
                    object.lastEventTime = lastUpdateTime;
                    // When an actor is still on tile 1 and idle, it plays tiles 2 to 3 once, loses
                    // its acceleration and gets velocity (300, 0). steerToward then turns that
                    // speed of 300 toward the target.
                    if (!object._sprite.isAnimating() && object._sprite.getTileIndex()==1)
                    {
                        object._sprite.animate(2, 3, 50.0f, 1, false);
                        object._sprite._accelerationX = 0;
                        object._sprite._accelerationY = 0;
                        object._sprite.setVelocity(300, 0);
                    }
                    EnemyActor player = Overkill.getInstance().playerShip;
                    // Steering is skipped while the player is off screen, but the target is still
                    // recorded.
                    if (player._sprite._onScreen)
                        steerToward(player._sprite.getCenterX(), player._sprite.getCenterY(), object);
                    object.homingTarget = player;
                }
                else if ((lastUpdateTime - object.lastEventTime) > 50 && object._motionType == 1 && object.age() > 150)
                {
                    object.lastEventTime = lastUpdateTime;
                    if (!object._sprite.isAnimating() && object._sprite.getTileIndex()==1)
                    {
                        object._sprite.animate(2, 3, 50.0f, 1, false);
                        object._sprite._accelerationX = 0;
                        object._sprite._accelerationY = 0;
                        object._sprite.setVelocity(300, 0);
                    }
                    // Motion type 1 re-steers every 50 ms. It keeps its current target while that
                    // target is alive and only searches for a new one after the target dies or
                    // when there is none.
                    if (object.homingTarget != null && !object.homingTarget._dead)
                    {
                        if (object.homingTarget._sprite._onScreen)
                            steerToward(object.homingTarget._sprite.getCenterX(), object.homingTarget._sprite.getCenterY(), object);
                    }
                    else
                    {
                        // Pick a target: near and in front, with a penalty for types 12 and 13
                        int size = ActorPool.getInstance().sizeLocked();
                        for (int ix = 0; ix < size; ix++)
                        {
                            EnemyActor enemy = (EnemyActor) ActorPool.getLockedActors().get(ix);
                            // Spawned or already scored enemies are never chosen as targets.
                            if (enemy.spawned || enemy.scored)
                            {
                                continue;
                            }
                            if (enemy != null && !enemy._dead && !enemy._isItem && enemy._sprite._onScreen)
                            {
                                // Squared distance between collision centres, so no square root is
                                // needed for comparison.
                                double dist = (object._shape._cx - enemy._shape._cx) * (object._shape._cx - enemy._shape._cx) +
                                        (object._shape._cy - enemy._shape._cy) * (object._shape._cy - enemy._shape._cy);
                                angleDelta = Math.atan2(enemy._sprite.getCenterY() - object._sprite.getCenterY(),
                                        enemy._sprite.getCenterX() - object._sprite.getCenterX());
                                double objectAngle = Math.toRadians(object._sprite._rotation);
                                // IEEEremainder folds the heading difference into -PI..PI, and abs
                                // gives the turn needed, from 0 to PI.
                                angleDelta = Math.abs(Math.IEEEremainder(angleDelta - objectAngle, Math.PI * 2));
                                // The score is distance times (1 + 10 × turn). For an enemy at
                                // squared distance 10000: straight ahead it scores 10000, and 90°
                                // off (about 1.571 rad) it scores about 10000 × 16.71 = 167100, so
                                // near targets ahead win.
                                dist = dist + (dist * angleDelta * 10);
                                if (enemy._classType==13 || enemy._classType==12)
                                    dist *= 10;
                                if (dist < distance)
                                {
                                    distance = dist;
                                    closest = ix;
                                }
                            }
                        }
                        // A target is taken only if its score beat the starting cut-off.
                        if (closest >= 0 && distance < (Engine._fixedWidth * Engine._fixedWidth) * 10)
                        {
                            EnemyActor closestItem = (EnemyActor) ActorPool.getLockedActors().get(closest);
                            if (closestItem._sprite._onScreen)
                                steerToward(closestItem._sprite.getCenterX(), closestItem._sprite.getCenterY(), object);
                            object.homingTarget = closestItem;
                        }
                    }
                }

                // Trail puffs start once the actor is 150 ms old and repeat at most every 60 ms on
                // high-end devices or every 120 ms otherwise; spawnTime is reset after each puff
                // and acts as the timer.
                if (Settings.hdEnabled && object.age() > 150 && Engine.getTime() - object.spawnTime > (DeviceProperty.mHighEnd ? 60 : 120))
                {
                    switch (object._classType)
                    {
                        case 14:
                        case 23:
                        case 24:
                        {
                            // Types 14, 23 and 24 leave puffs only when their squared speed is
                            // within 1000 of 67600. Since 260² = 67600, that is a speed between
                            // about 258.1 and 261.9.
                            if (Math.abs((object._sprite._velocityX * object._sprite._velocityX) +
                                    (object._sprite._velocityY * object._sprite._velocityY) - 67600.0f) > 1000)
                                break;
                            Sprite sprite = SpritePool.getInstance().spawn(26);
                            // Places the puff's centre at the actor's rear: half the actor's width
                            // behind its centre along its heading. For rotation 0 and width 20,
                            // that is 10 units left of the centre.
                            sprite._x = (float)(object._sprite.getCenterX() - (object._sprite.getWidth()/2.0f)*Math.cos(Math.toRadians(object._sprite._rotation))) - (sprite.getWidth()/2.0f) - sprite._offsetX;
                            sprite._y = (float)(object._sprite.getCenterY() - (object._sprite.getWidth()/2.0f)*Math.sin(Math.toRadians(object._sprite._rotation))) - (sprite.getHeight()/2.0f) - sprite._offsetY;
                            sprite._rotation = 0;
                            sprite._velocityX = 0;
                            sprite._velocityY = 0;
                            sprite.setAlpha(0.8f);
                            sprite.fadeOut(700);
                            sprite.setScale(0.2f, 0.2f);
                            GrowPool growPool = GrowPool.getInstance();
                            // The Grow modifier is checked out of GrowPool and bound back to it,
                            // so it can be returned there when done.
                            Grow mod = (Grow)growPool.checkOut(0);
                            mod.setPool(growPool);
                            mod.set(1000, 0.2f, 1.0f, AnimationHandler.mDefaultHandler);
                            sprite.addModifier(mod);
                            sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                            object.spawnTime = Engine.getTime();
                            break;
                        }
                        case 2:
                        case 3:
                        case 5:
                        case 11:
                        case 12:
                        case 20:
                        case 26:
                        {
                            // These types leave a puff that drifts at half the actor's velocity
                            // while it fades over 1000 ms.
                            Sprite sprite = SpritePool.getInstance().spawn(15);
                            sprite._x = (float)(object._sprite.getCenterX() - (object._sprite.getWidth()/2.0f)*Math.cos(Math.toRadians(object._sprite._rotation))) - (sprite.getWidth()/2.0f) - sprite._offsetX;
                            sprite._y = (float)(object._sprite.getCenterY() - (object._sprite.getWidth()/2.0f)*Math.sin(Math.toRadians(object._sprite._rotation))) - (sprite.getHeight()/2.0f) - sprite._offsetY;
                            sprite._rotation = 0;
                            sprite._velocityX = object._sprite._velocityX/2;
                            sprite._velocityY = object._sprite._velocityY/2;
                            sprite.setAlpha(0.5f);
                            sprite.fadeOut(1000);
                            sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                            object.spawnTime = Engine.getTime();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the object toward the given point, by at most
     * PI/8 per call, keeping its speed.
     */
    private static void steerToward(final float mx, final float my,
                                    final EnemyActor object)
    {
        // Both angles are moved into 0..2PI before comparing. A raw difference above PI means the
        // short turn crosses zero, so the gap is measured the other way and the turn direction
        // flips.
        double objectAngle = Math.toRadians(object._sprite._rotation);
        double velocity = Math.sqrt((object._sprite._velocityX * object._sprite._velocityX) +
                (object._sprite._velocityY * object._sprite._velocityY));
        double angle = Math.atan2(my - object._sprite.getCenterY(),
                mx - object._sprite.getCenterX());
        if (angle < 0)
            angle = Math.PI*2 + angle;
        if (objectAngle < 0)
            objectAngle = Math.PI * 2 + objectAngle;
        double angleDelta = Math.abs(objectAngle - angle);
        boolean negative = false;
        if (angleDelta > Math.PI)
        {
            negative = true;
            angleDelta = (Math.PI * 2) - angleDelta;
        }
        // The turn is limited to PI/8. Heading 0 with the target at PI/2 gives a gap of 1.571, so
        // the new angle is 0.3927. Heading 0.1 with the target at 6.0 gives a raw gap of 5.9,
        // which becomes 0.383, so the actor turns straight to 6.0.
        if (angleDelta > 0.39269908169872414)
        {
            if ((angle > objectAngle && !negative) || (angle < objectAngle && negative))
                angle = objectAngle + 0.39269908169872414;
            else
                angle = objectAngle - 0.39269908169872414;
        }

        // The new velocity keeps the old speed along the new angle; acceleration is cleared so it
        // does not bend the course afterwards.
        object._sprite.setVelocityX((float) (Math.cos(angle) * velocity));
        object._sprite.setVelocityY((float) (Math.sin(angle) * velocity));
        object._sprite._accelerationY=0;
        object._sprite._accelerationX=0;
        object._sprite.setRotation((float) Math.toDegrees(angle));
    }

    /**
     * Kills each locked actor that is off screen, dead or older than 30000 ms, and logs every
     * reason that applied. The walk runs from the end, so entries not yet visited keep their
     * indices if the current one leaves the list.
     */
    public final void kickStaleItems()
    {
        int count = 0;
        for (int a=this.locked.size()-1;a>=0;a--)
        {
            EnemyActor object = (EnemyActor) this.locked.get(a);
            if (object==null)
            {
                continue;
            }
            if (!object._sprite._onScreen || object._dead || object.age() > 30000)
            {
                Log.v(getClass().getSimpleName(), "Kicked item (ct="+object._classType+"), reason:");
                if (!object._sprite._onScreen)
                    Log.v(getClass().getSimpleName(), "- off screen (x="+object._sprite._x+", handler=null? "+(object._sprite._outOfBoundsHandler==null)+")");
                if (object._dead)
                    Log.v(getClass().getSimpleName(), "- dead");
                if (object.age() > 30000)
                    Log.v(getClass().getSimpleName(), "- age ("+object.age()+")");
                object.kill();
                count++;
            }
        }
        if (count > 0)
            Log.v(getClass().getSimpleName(), "Kicked "+count+" lazy items from pool.");
    }

    /**
     * Returns the live locked list of the shared instance, not a copy; it needs a constructed
     * factory.
     */
    public static ArrayList getLockedList()
    {
        return instance.locked;
    }

    /**
     * obtain indexes this array on every call, so it needs a definition array again before the
     * next use.
     */
    public final void clearDefinitions()
    {
        this.definitions=null;
    }
}
