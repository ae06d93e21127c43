/*
 * Runs a level's enemy schedule and combat rules entirely in static state. update() is called once
 * per frame: it spawns each scheduled Unit of the current Stage when the level clock reaches that
 * entry's order, drives every live actor's Behavior, and tests actors, projectiles and the player
 * against each other. Every hit and explosion ends in applyDamageScored, which handles shields,
 * health loss, kill effects, pickups, drops, combos, target counting and group-triggered kills,
 * and can recurse through applyAreaDamage. Calls must come in order: initBehaviors, then setGame,
 * setLevel and startLevel, then update each frame. After requestLevelEnd, the next update clears
 * the level and the game reference, so setGame and setLevel are needed again before another level.
 */
package game;

import android.util.Log;

import com.bellefen.overkill.MenuActivity;
import com.bellefen.overkill.Overkill;
import com.bellefen.overkill.SoundManager;
import com.sas.engine.Engine;
import com.sas.engine.entities.Sprite;
import com.sas.engine.handlers.OutOfBoundsHandler;
import com.sas.engine.physics.Collider;
import com.sas.engine.util.DeviceProperty;
import com.sas.engine.util.Random;

import app.hud.GameHud;
import app.pool.ActorPool;
import app.pool.ProjectileFactory;
import app.pool.SpritePool;
import app.pool.WeaponPool;

import java.util.Iterator;

/**
 * Never instantiated for its state: every field and method is static, so only one level can run at
 * a time and all actors share the counters below.
 */
public class LevelController {

    private static final String logTag = LevelController.class.getSimpleName();

    /**
     * Gate for the progress toasts in checkMilestone. A toast is shown only while this is true,
     * and showing one sets it to false. Any call that does not toast sets it back to true, so a
     * toast cannot repeat at the same count.
     */
    private static boolean milestoneAnnounced;
    /**
     * Shared by two rules in update and reset to 0 by startLevel. It is pre-incremented when a
     * level 9 entry of type 2 comes due, and when a pair whose first emitter is class 50
     * completes. Both rules compare it with targetsDestroyed.
     */
    private static int bonusSpawnCount;
    /**
     * Counts deaths of class 42 and 43 actors. From the second such death on, applyDamageScored
     * spawns a class 60 actor and disables the player's weapons.
     */
    private static int specialKillCount;
    /**
     * Goal kills, raised only for certain class types on levels 4, 6, 8 and 9. It also raises the
     * health of class 10 and class 54 spawns, and it gates the level 9 bonus entries.
     */
    private static int targetsDestroyed;
    /**
     * Assigned only inside checkMilestone (100, 60, 28 or 12, by level); startLevel does not reset
     * it.
     */
    private static int targetGoal;
    /**
     * Group ids of actors that died this level, filled by applyDamageScored with each id stored
     * once. In update, any actor whose targetId matches an id here is dealt its full max health.
     * startLevel allocates 64 slots.
     */
    private static int[] triggeredSpawnIds;
    private static int triggeredSpawnCount;
    /**
     * Taken from game.getLevel() in startLevel. It selects the level-specific rules for spawning,
     * milestones, drops and kills.
     */
    static int levelId;
    /**
     * While true, the level clock stops, so no further entries come due. It is set when a class 45
     * actor spawns, or a class 10 actor on level 5, and cleared when that actor dies.
     */
    private static boolean specialPhaseActive;
    /**
     * Recomputed on every running frame. It is true if any stage entry has not spawned yet,
     * whether or not that entry is due.
     */
    private static boolean enemiesRemain;
    /**
     * Set by the actor pass in update and returned by isNpcAlive.
     */
    private static boolean npcAlive;
    /**
     * Set by requestLevelEnd. The next update tears the level down instead of running it.
     */
    private static boolean levelEnding;
    /**
     * Static loop counters. actorIndex walks the stage entries and then the actors. childIndex is
     * used both by the class 45 part check and by applyAreaDamage. splitIndex is used both by the
     * fragment loop and by the wreck child loop.
     */
    private static int actorIndex;
    private static int weaponIndex;
    private static int childIndex;
    private static int projectileIndex;
    private static int splitIndex;
    /**
     * Number of stage entries. startLevel sets it to 0, and the first running update fills it from
     * entries.size().
     */
    private static int enemyCount;
    /**
     * Package-visible. applyDamageScored also uses it to hold a splitting rock's scale, and
     * wrapRotationAngle adds 360 to it.
     */
    static float rotationAngle;
    static float auxAngle;
    /**
     * Kills chained less than 1000 ms apart. startLevel does not reset it.
     */
    private static int comboCount = 0;
    private static boolean childAlive;
    /**
     * When set, the next running update performs the end-of-level step even if entries or NPCs
     * remain, then clears the flag.
     */
    static boolean forceLevelEnd;
    /**
     * Set to 1 by setLevel on survival stages. This makes the drop roll use hardWeights instead of
     * easyWeights.
     */
    private static int hardMode = 0;
    // Drop thresholds, checked from the rarest item down; the second table is used on survival stages
    private static final double[] easyWeights = {0.95, 0.88, 0.7, 0.4, -1, -1, -1, -1};
    private static final double[] hardWeights = {0.8, 0.6, 0.6, 0.6, 0.4, 35.0D, -1, -1};
    /**
     * Single instances created by initBehaviors. Every actor given a behavior shares the same
     * object, and update identifies dropBehavior and riseBehavior by reference.
     */
    private static Behavior leftMoveBehavior;
    private static Behavior phasedBossBehavior;
    private static Behavior aimingBehavior;
    private static Behavior bossBehavior;
    private static Behavior shooterBehavior;
    private static Behavior standardBehavior;
    private static Behavior dropBehavior;
    private static Behavior riseBehavior;
    private static Behavior diveBehavior;
    private static Behavior turretBehavior;
    private static Behavior dualWeaponBehavior;
    private static Behavior chaseBehavior;
    private static Behavior leftMoveShootBehavior;
    private static Behavior enrageBehavior;
    private static Behavior fadeOutBehavior;
    /**
     * The Stage being played. While it is null, update only measures frame timing.
     */
    private static Stage currentLevel;
    /**
     * First emitter of a pair (class 17, 19 or 50) waiting for its partner. It is cleared when the
     * second emitter spawns, and at teardown.
     */
    private static EnemyActor linkedActor;
    /**
     * Created in initBehaviors. It supplies the drop rolls, fragment spin and the row of the
     * end-of-level actor.
     */
    static Random random;
    /**
     * Set by setGame and nulled at teardown. update, startLevel and the damage code all
     * dereference it.
     */
    static Overkill game;
    /**
     * Set to -1 by startLevel, meaning no finish is scheduled. The end step sets it 3000 ms ahead.
     * Once that time has passed, update raises game event 3 and disables the player's weapons.
     */
    private static long levelEndTime;
    /**
     * Level clock in milliseconds. It advances by frameDelta only while the player lives and
     * specialPhaseActive is false.
     */
    private static long levelElapsedTime;
    private static long lastComboTime;
    /**
     * startLevel seeds lastFrameTime, so the first frameDelta of a level is not the time since the
     * previous level.
     */
    private static long lastFrameTime;
    private static long frameDelta;

    /**
     * Must run before any spawning. Until it does, random is null and behaviorForType and
     * behaviorForSpawn return null fields.
     */
    public static void initBehaviors() {
        random = new Random();
        leftMoveBehavior = new LeftMoveBehavior();
        phasedBossBehavior = new PhasedBossBehavior();
        leftMoveShootBehavior = new LeftMoveShootBehavior();
        fadeOutBehavior = new FadeOutBehavior();
        enrageBehavior = new EnrageBehavior();
        dualWeaponBehavior = new DualWeaponBehavior();
        chaseBehavior = new ChaseBehavior();
        aimingBehavior = new AimingBehavior();
        bossBehavior = new BossBehavior();
        shooterBehavior = new ShooterBehavior();
        standardBehavior = new RightMoveBehavior();
        diveBehavior = new LeftMoveExplodeBehavior();
        turretBehavior = new LeftMoveKillBehavior();
        dropBehavior = new LeftMoveDropBehavior();
        riseBehavior = new LeftMoveRiseBehavior();
    }

    /**
     * Adds one full turn to the shared rotationAngle; nothing in this class keeps the angle within
     * a range.
     */
    static void wrapRotationAngle() {
        rotationAngle += 360;
    }

    public static void setGame(Overkill g) {
        game = g;
    }

    /**
     * Per-frame entry point. It measures the frame, then either tears down a finished level or
     * runs three steps. First, while the player lives, it spawns due entries and checks for the
     * end of the level. Second, it makes one pass over all pooled actors plus the player for
     * behaviors, effects and collisions. Third, it tests projectiles against the player.
     */
    public static void update() {
        // Measured on every call, even with no level loaded, so the first running frame gets a
        // small delta.
        frameDelta = Engine._time - lastFrameTime;
        lastFrameTime = Engine._time;
        if (levelEnding) {
            // Clears each entry's spawned flag so the same Stage can be scheduled again, then
            // drops the level, the game and any waiting emitter.
            if (currentLevel != null && currentLevel.entries != null) {
                Iterator<Unit> iterator = currentLevel.entries.iterator();
                while (iterator.hasNext()) {
                    iterator.next().spawned = false;
                }
            }
            currentLevel = null;
            game = null;
            linkedActor = null;
            levelEnding = false;
        } else if (currentLevel != null && currentLevel.entries != null) {
            enemiesRemain = false;
            // While the player is dead, spawning, the level clock and the end check all stop; the
            // actor and projectile passes below still run.
            if (!game.playerShip._dead) {
                // The delay after the last wave has run out: end the level and disarm the player
                if (levelEndTime > 0L && Engine.getTime() > levelEndTime) {
                    // The check uses > 0, so the -1 from startLevel means no finish is scheduled.
                    game.handleGameEvent(3, null, null);
                    for (int i = 0; i < game.playerShip._weapons.length; i++) {
                        if (game.playerShip._weapons[i] != null) {
                            game.playerShip._weapons[i].disable();
                        }
                    }
                }

                // Re-checks the level after the event call. If it is now null, the frame ends here
                // with npcAlive reset.
                if (currentLevel == null) {
                    npcAlive = false;
                    return;
                }

                if (!specialPhaseActive) {
                    levelElapsedTime += frameDelta;
                }

                // Filled only when it is 0 or less, which after startLevel means the first running
                // frame.
                if (enemyCount <= 0) {
                    enemyCount = currentLevel.entries.size();
                }

                actorIndex = 0;

                while (actorIndex < enemyCount) {
                    Unit entry = currentLevel.getEntry(actorIndex);
                    if (!entry.spawned) {
                        enemiesRemain = true;
                        // Order is compared in units of 1/80 s. For example, after 2500 ms the
                        // clock reads 2500 * 80 / 1000 = 200, so an entry with order 200 comes
                        // due.
                        if (levelElapsedTime * 80.0F / 1000.0F >= entry.order) {
                            // The ++ runs only on level 9 for type 2 entries. Example: with 3
                            // targets destroyed and bonusSpawnCount 0, the count becomes 1 and 3
                            // >= 1 holds, so the entry is marked spawned without an actor. Once
                            // the count passes targetsDestroyed, such entries spawn.
                            if (entry.typeId == 2 && levelId == 9 && targetsDestroyed >= ++bonusSpawnCount) {
                                entry.spawned = true;
                            } else {
                                // spawnActor leaves behavior null, so a behavior must be set here
                                // before the actor pass calls it.
                                EnemyActor spawned = spawnActor(entry.typeId);
                                // Entries without a behavior fall back to the one chosen by class
                                // type and keep it for later spawns of that entry.
                                if (entry.behavior == null) {
                                    Log.w("AI管理", "Missing behavior for Actor " + spawned._classType);
                                    entry.behavior = behaviorForType(spawned._classType);
                                }

                                spawned.behavior = entry.behavior;
                                if (spawned.behavior != null) {
                                    spawned.lastTurnTime = Engine.getTime();
                                }

                                // Positions the actor off the right edge first, so updateBehavior
                                // starts from its spawn position.
                                placeAtRow(spawned, entry.row);
                                spawned.updateBehavior();
                                // targetId is the group id whose death will kill this actor.
                                // groupId is the id this actor records when it dies.
                                spawned.targetId = entry.bonus1;
                                spawned.groupId = entry.bonus2;
                                // A bonus3 of -1 means unset, and class 31 ignores it. Class 3
                                // multiplies its contact damage by bonus3; every other class takes
                                // bonus3 as both max and current health.
                                if (entry.bonus3 != -1 && spawned._classType != 31) {
                                    if (spawned._classType == 3) {
                                        spawned._contactDamage *= entry.bonus3;
                                    } else {
                                        spawned._maxHealth = entry.bonus3;
                                        spawned._health = entry.bonus3;
                                    }
                                }

                                // The entry's speed and scale values are passed as the sprite's
                                // two scale factors, but only when either one differs from 1.
                                if (entry.speed != 1.0F || entry.scale != 1.0F) {
                                    spawned._sprite.setScale(entry.speed, entry.scale);
                                }

                                // A nonzero offset becomes the sprite's starting rotation.
                                if (entry.offset != 0.0F) {
                                    spawned._sprite._rotation = entry.offset;
                                }

                                // Marked before the class switch, so extra actors spawned below
                                // are not tied to any entry.
                                entry.spawned = true;
                                switch (spawned._classType) {
                                    case 4:
                                        SoundManager.playSound(12);
                                        break;
                                    case 10:
                                        // On level 5, health is cut, for example 1000 / 3.1 = 322,
                                        // and the level clock stops until this actor dies. On
                                        // other levels, each target still missing adds 100: a goal
                                        // of 28 with 20 destroyed adds 800.
                                        if (levelId == 5) {
                                            spawned._health = (int) (spawned._health / 3.1F);
                                            specialPhaseActive = true;
                                        } else {
                                            spawned._health += (targetGoal - targetsDestroyed) * 100;
                                        }
                                        break;
                                    case 17:
                                    case 19:
                                    case 50:
                                        // Paired emitters: the first one waits, the second one spawns the beam between them
                                        if (linkedActor == null) {
                                            linkedActor = spawned;
                                        } else {
                                            float distance;
                                            EnemyActor anchor;
                                            // The anchor is the first emitter when the second is
                                            // class 17, and the second emitter otherwise. The link
                                            // is placed on the anchor.
                                            if (spawned._classType == 17) {
                                                anchor = linkedActor;
                                                distance = Math.abs(anchor._sprite._y - spawned._sprite._y);
                                            } else {
                                                distance = Math.abs(spawned._sprite._y - linkedActor._sprite._y);
                                                anchor = spawned;
                                            }

                                            // Example: emitters at y 100 and 300 give 200 - 10 =
                                            // 190. A link sprite 38 px tall is then scaled by 190
                                            // / 38 = 5 in Y to span the gap.
                                            distance -= 10.0F;
                                            EnemyActor link;
                                            // Pairs that start with class 50 get a class 51 link
                                            // only while Math.round(targetsDestroyed / 12) is
                                            // below the pre-incremented counter. For example, 0
                                            // destroyed with the counter going from 0 to 1 gives 0
                                            // < 1, so the link spawns.
                                            if (linkedActor._classType == 50) {
                                                if (Math.round(targetsDestroyed / 12.0F) < ++bonusSpawnCount) {
                                                    link = ActorPool.getInstance().spawnActor(51);
                                                    link._contactDamage = 500;
                                                    link._sprite.setARGB(0.7F, 1.0F, 0.0F, 0.0F);
                                                    link._sprite.setVisible(true);
                                                } else {
                                                    link = null;
                                                }
                                            } else {
                                                link = ActorPool.getInstance().spawnActor(20);
                                                link._sprite.setAlpha(0.8F);
                                            }

                                            if (link != null) {
                                                // The link is centred horizontally on the anchor,
                                                // with its top 5 px below the anchor's centre. It
                                                // moves with the second emitter's X velocity.
                                                link._sprite.setXY(anchor._sprite.getCenterX() - link._sprite.getWidth() / 2.0F, anchor._sprite.getCenterY() + 5.0F);
                                                link._sprite.setScaleY(distance / link._sprite.getHeight());
                                                link._sprite._velocityX = spawned._sprite._velocityX;
                                                link.behavior = standardBehavior;
                                                // The link dies when either emitter's group id is
                                                // recorded. For group ids -1 and 4, the link takes
                                                // 4.
                                                link.targetId = Math.max(spawned.groupId, linkedActor.groupId);
                                            }

                                            // Cleared whether or not a link was made, so the next
                                            // emitter starts a new pair.
                                            linkedActor = null;
                                        }
                                        break;
                                    case 40:
                                    case 41:
                                    case 44:
                                        // A scored actor ignores positive damage in
                                        // applyDamageScored and is skipped by the projectile test
                                        // in the actor pass.
                                        spawned.scored = true;
                                        break;
                                    case 45:
                                        // The core starts scored and stops the level clock. The
                                        // four parts below are attached to its sprite and move
                                        // with it.
                                        specialPhaseActive = true;
                                        spawned.scored = true;
                                        EnemyActor lowerPart = spawnActor(46);
                                        lowerPart.behavior = standardBehavior;
                                        lowerPart._sprite.attachTo(spawned._sprite, 0.0F, spawned._sprite.getHeight() / 2.0F + 7.0F);
                                        EnemyActor frontPart = spawnActor(47);
                                        frontPart.behavior = standardBehavior;
                                        frontPart._sprite.attachTo(spawned._sprite, frontPart._sprite.getWidth() / 2.0F - 5.0F, 0.0F);
                                        EnemyActor upperRearPart = spawnActor(48);
                                        upperRearPart.behavior = standardBehavior;
                                        upperRearPart._sprite.attachTo(spawned._sprite, -spawned._sprite.getWidth() / 2.0F + upperRearPart._sprite.getWidth() / 2.0F - 2.0F, -spawned._sprite.getHeight() / 2.0F + 20.0F);
                                        EnemyActor rearPart = spawnActor(49);
                                        rearPart.behavior = standardBehavior;
                                        rearPart._sprite.attachTo(spawned._sprite, -spawned._sprite.getWidth() / 2.0F + rearPart._sprite.getWidth() / 2.0F + 15.0F, 4.0F);
                                        break;
                                    case 54:
                                        // The sprite's existing children are dropped first, so
                                        // only the two parts attached here, at child indices 0 and
                                        // 1, belong to it.
                                        spawned._sprite._children.clear();
                                        EnemyActor topPart = spawnActor(52);
                                        topPart.behavior = standardBehavior;
                                        topPart._sprite._offsetY = 0.0F;
                                        topPart._sprite.attachTo(spawned._sprite, 0.0F, -topPart._sprite.getHeight() / 2.0F + 2.0F, 0);
                                        EnemyActor bottomPart = spawnActor(53);
                                        bottomPart.behavior = standardBehavior;
                                        bottomPart._sprite._offsetY = 0.0F;
                                        bottomPart._sprite.attachTo(spawned._sprite, 0.0F, bottomPart._sprite.getHeight() / 2.0F - 3.0F, 1);
                                        // On level 8, each missing target adds 50 health: a goal
                                        // of 28 with 20 destroyed adds 400.
                                        if (levelId == 8) {
                                            spawned._health += (targetGoal - targetsDestroyed) * 50;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    ++actorIndex;
                }

                // Reads as (all entries spawned AND no NPC was alive last frame AND nothing
                // scheduled) OR forced. npcAlive here still holds the previous frame's value.
                // Setting levelEndTime stops this from firing again.
                if (!enemiesRemain && !npcAlive && levelEndTime < 0l || forceLevelEnd) {
                    forceLevelEnd = false;
                    Log.w(logTag, "No more enemies on this level!");
                    // Level 9 only schedules the finish. Other levels also send a class 22 actor
                    // across the screen and count it in SaveManager.targetCount.
                    if (levelId == 9) {
                        levelEndTime = Engine.getTime() + 3000l;
                    } else {
                        EnemyActor actor = spawnActor(22);
                        SaveManager.targetCount++;
                        actor.behavior = standardBehavior;
                        // The row is random.nextInt(200) shifted down by 25, keeping the actor
                        // clear of the top edge.
                        placeAtRow(actor, random.nextInt(200) + 25);
                        levelEndTime = Engine.getTime() + 3000l;
                        actor.updateBehavior();
                        if (actor.behavior != null) {
                            actor.lastTurnTime = Engine.getTime();
                        }
                    }
                }
            }

            // Reset before the actor pass. It ends true only if some non-player actor is alive,
            // has health and has a behavior.
            npcAlive = false;
            actorIndex = 0;

            // The extra last index stands for the player
            while (actorIndex <= ActorPool.getInstance().sizeLocked()) {
                EnemyActor actor;
                // The player is handled at the index one past the last pooled actor.
                if (actorIndex == ActorPool.getInstance().sizeLocked()) {
                    actor = game.playerShip;
                } else {
                    actor = (EnemyActor) ActorPool.getLockedActors().get(actorIndex);
                }

                if (!actor._dead) {
                    if (!actor._isPlayer && actor._health > 0 && actor.behavior != null) {
                        npcAlive = true;
                    }

                    // Each shape is synced to its sprite before any collision test this frame.
                    actor._shape.updatePosition();
                    actor.updateEffects();
                    // Smoke starts at a third of max health or less: with max 300, at 100 or
                    // below. It is emitted at most every 80 ms on high-end devices and every 200
                    // ms otherwise. Because this is the head of an else-if chain, a smoking actor
                    // skips the class timers below.
                    if (!actor.isBoss && actor._health <= actor._maxHealth / 3 && Engine.getTime() - actor.spawnTime > (DeviceProperty.mHighEnd ? 80 : 200) && !actor._isItem) {
                        // Damaged actors trail smoke
                        Sprite smoke = SpritePool.getInstance().spawn(Math.random() > 0.1D ? 0 : 4);
                        // NPC smoke starts a quarter width right of centre and drifts 40 px/s
                        // rightward relative to the actor. The player's smoke mirrors this to the
                        // left.
                        if (!actor._isPlayer) {
                            smoke.setXY(actor._sprite.getCenterX() + actor._sprite.getWidth() / 4.0F - smoke.getWidth() / 2.0F, actor._sprite.getCenterY() - smoke.getHeight() / 2.0F);
                            smoke._velocityX = actor._sprite._velocityX * 2.0F / 3.0F + 40.0F;
                        } else {
                            smoke.setXY(actor._sprite.getCenterX() - actor._sprite.getWidth() / 4.0F - smoke.getWidth() / 2.0F, actor._sprite.getCenterY() - smoke.getHeight() / 2.0F);
                            smoke._velocityX = actor._sprite._velocityX * 2.0F / 3.0F - 40.0F;
                        }

                        smoke._x = (float) (smoke._x + (Math.random() - 0.5D) * 8.0D);
                        smoke._y = (float) (smoke._y + (Math.random() - 0.5D) * 8.0D);
                        smoke._velocityY = (float) (-35.0D + Math.random() * 10.0D);
                        smoke.setAlpha(0.5F);
                        smoke.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                        // spawnTime doubles as the timer for smoke and for the class 20, 51 and 45
                        // checks.
                        actor.spawnTime = Engine._time;
                    } else if ((actor._classType == 20 || actor._classType == 51) && Engine.getTime() - actor.spawnTime > 2000l) {
                        if (actor._classType == 20) {
                            actor._sprite.setVisible(!actor._sprite.isVisible());
                        }

                        if (actor._sprite.isVisible()) {
                            SoundManager.playSound(13);
                        }

                        actor.spawnTime = Engine._time;
                    } else if (actor._classType == 45 && Engine.getTime() - actor.spawnTime > 1000l) {
                        // Stays protected while any attached part is alive
                        childAlive = false;
                        childIndex = 0;

                        while (childIndex < actor._sprite._children.size()) {
                            if (actor._sprite._children.get(childIndex)._parentActor != null && actor._sprite._children.get(childIndex)._parentActor._health > 0) {
                                childAlive = true;
                            }
                            ++childIndex;
                        }

                        // Once every attached part has no health, the core loses scored and
                        // becomes open to damage and projectiles.
                        if (!childAlive) {
                            actor.scored = false;
                        }

                        actor.spawnTime = Engine._time;
                    }

                    if (!actor._isPlayer) {
                        // Damage comes with applyDirectly false, so these kills add no damage dealt
                        // and no shots hit.
                        if (actor.targetId != -1) {
                            // Example: if an actor with groupId 4 died earlier, every actor with
                            // targetId 4 is dealt its max health here on each frame while it
                            // lives.
                            for (int i = 0; i < triggeredSpawnCount; ++i) {
                                if (triggeredSpawnIds[i] == actor.targetId) {
                                    applyDamageScored(actor._maxHealth, actor, false);
                                }
                            }
                        }

                        // Only actors with health run their behavior; wrecks and dead actors still
                        // get the collision tests below.
                        if (actor._health > 0) {
                            actor.behavior.onThink(actor);
                            // The reset is called each frame while the actor is left of four
                            // fifths of the fixed width. With a width of 800, that is any x below
                            // 640.
                            if (actor._sprite._x < Engine._fixedWidth * 4 / 5) {
                                if (actor.behavior == dropBehavior) {
                                    dropBehavior.onReset(actor);
                                } else if (actor.behavior == riseBehavior) {
                                    riseBehavior.onReset(actor);
                                }
                            }

                            // onEnter is called while state is 0 and the right edge is at least 10
                            // px inside the screen. spawnActor sets state to 0.
                            if (actor._sprite._x + actor._sprite.getWidth() + 10.0F < Engine._fixedWidth && actor.state == 0) {
                                actor.behavior.onEnter(actor);
                            }

                            // Keeps actors in a vertical band. With a fixed height of 480, moveUp
                            // is called once the bottom edge passes 395.
                            if (actor._sprite._y < 25.0F) {
                                actor.behavior.moveDown(actor);
                            } else if (actor._sprite._y + actor._sprite.getHeight() > Engine._fixedHeight - 85) {
                                actor.behavior.moveUp(actor);
                            }

                            // When a class 40 actor comes within 10 px of fully on screen,
                            // scrolling stops and all live classes 40 to 44 halt. The
                            // game.backgroundRunning check makes this happen once.
                            if (actor._classType == 40 && actor._sprite._x + actor._sprite.getWidth() - 10.0F <= Engine._fixedWidth && game.backgroundRunning) {
                                game.stopBackground();

                                for (int i = 0; i < ActorPool.getInstance().sizeLocked(); ++i) {
                                    EnemyActor other = (EnemyActor) ActorPool.getLockedActors().get(i);
                                    if (!other._dead && other._classType >= 40 && other._classType <= 44) {
                                        other._sprite._velocityX = 0.0F;
                                    }
                                }
                            }

                            // nextAttackTime is reused as the 50 ms timer for the tilt frame.
                            if ((actor._classType == 0 || actor._classType == 4) && actor._speedY > 0.0F && Engine.getTime() - actor.nextAttackTime > 50l) {
                                // Tilt frame follows vertical speed, one step at a time
                                int tileIndex = actor._sprite.getTileIndex();
                                if (actor._sprite.getTileCount() >= 5 && !actor._isItem) {
                                    int frame;
                                    // Example with speedY 100: a vertical velocity of 70 picks
                                    // frame 3, 30 picks 2, -70 picks 4, -30 picks 5, and anything
                                    // between -20 and 20 picks 1.
                                    if (actor._sprite._velocityY > actor._speedY * 0.6F) {
                                        frame = 3;
                                    } else if (actor._sprite._velocityY > actor._speedY * 0.2F) {
                                        frame = 2;
                                    } else if (actor._sprite._velocityY < -actor._speedY * 0.6F) {
                                        frame = 4;
                                    } else if (actor._sprite._velocityY < -actor._speedY * 0.2F) {
                                        frame = 5;
                                    } else {
                                        frame = 1;
                                    }

                                    // Moves at most one frame per step when the target is two or
                                    // more away. From frame 1 toward 4, it shows 2, then 3, then
                                    // 4.
                                    if (frame - tileIndex > 1) {
                                        actor._sprite.setTileIndex(++tileIndex);
                                    } else if (frame - tileIndex < -1) {
                                        actor._sprite.setTileIndex(tileIndex - 1);
                                    } else {
                                        actor._sprite.setTileIndex(frame);
                                    }

                                    actor.nextAttackTime = Engine.getTime();
                                }
                            }
                        }

                        // Contact sends event 0 to both sides, the player first.
                        if (actor._sprite._onScreen && !actor._sprite._checkedIn && actor._sprite.isVisible() && actor._health > 0 && Collider.check(actor._shape, game.playerShip._shape)) {
                            game.playerShip.triggerEvent(0, actor);
                            actor.triggerEvent(0, game.playerShip);
                        }

                        // Only visible, unscored, living non-item actors on screen are tested
                        // against projectiles; wrecks marked scored are skipped.
                        if (!actor._isItem && actor._sprite._onScreen && !actor._sprite._checkedIn && actor._sprite.isVisible() && !actor.scored && actor._health > 0) {
                            for (projectileIndex = 0; projectileIndex < ProjectileFactory.getInstance().sizeLocked(); ++projectileIndex) {
                                EnemyActor projectile = (EnemyActor) ProjectileFactory.getLockedList().get(projectileIndex);
                                projectile._shape.updatePosition();
                                // Projectiles must have _affectNpc set. Classes 14, 22, 23 and 24
                                // can only hit an NPC once they are at least 200 ms old.
                                if (!projectile._dead
                                        && projectile._sprite._onScreen
                                        && !projectile._sprite._checkedIn
                                        && projectile._affectNpc
                                        && (projectile._classType != 14 && projectile._classType != 23 && projectile._classType != 24 && projectile._classType != 22 || projectile.age() >= 200L)
                                        && Collider.check(projectile._shape, actor._shape)) {
                                    actor.triggerEvent(1, projectile);
                                    projectile.triggerEvent(0, actor);
                                    // A projectile used up by the hit counts as a shot hit.
                                    if (!actor._isPlayer && projectile._health <= 0) {
                                        SaveManager.shotsHit++;
                                    }
                                }
                            }
                        }
                    }
                }

                ++actorIndex;
            }

            // Runs even while the player is dead. A projectile that can hit both the player and
            // NPCs must be at least 500 ms old, and every projectile must still have health.
            for (projectileIndex = 0; projectileIndex < ProjectileFactory.getInstance().sizeLocked(); ++projectileIndex) {
                EnemyActor projectile = (EnemyActor) ProjectileFactory.getLockedList().get(projectileIndex);
                projectile._shape.updatePosition();
                if (!projectile._dead
                        && projectile._sprite._onScreen
                        && !projectile._sprite._checkedIn
                        && projectile._affectPlayer
                        && (!projectile._affectPlayer || !projectile._affectNpc || projectile.age() >= 500L)
                        && projectile._health > 0
                        && Collider.check(projectile._shape, game.playerShip._shape)) {
                    game.playerShip.triggerEvent(1, projectile);
                    projectile.triggerEvent(0, game.playerShip);
                }
            }

        }
    }

    /**
     * Sets the goal and toast step for levels 4, 6, 8 and 9, shows a progress toast at each step,
     * and reports whether the goal is met. Any other level reports true and leaves targetGoal
     * unchanged.
     */
    private static boolean checkMilestone() {
        boolean complete;
        switch (levelId) {
            case 4:
                targetGoal = 100;
                // Example on level 4: the 25th kill toasts "25% of targets destroyed", computed as
                // 25 * 100 / 100. The check on <= targetGoal stops toasts past the goal.
                if (targetsDestroyed > 0 && targetsDestroyed % 25 == 0 && milestoneAnnounced && targetsDestroyed <= targetGoal) {
                    game.showToast(MenuActivity.createToastView(game, (targetsDestroyed * 100 / targetGoal) + "% of targets destroyed"));
                    milestoneAnnounced = false;
                } else {
                    milestoneAnnounced = true;
                }

                complete = targetsDestroyed >= targetGoal;
                break;
            default:
                complete = true;
                break;
            case 6:
                targetGoal = 60;
                if (targetsDestroyed > 0 && targetsDestroyed % 15 == 0 && milestoneAnnounced && targetsDestroyed <= targetGoal) {
                    game.showToast(MenuActivity.createToastView(game, (targetsDestroyed * 100 / targetGoal) + "% of targets destroyed"));
                    milestoneAnnounced = false;
                } else {
                    milestoneAnnounced = true;
                }

                complete = targetsDestroyed >= targetGoal;
                break;
            case 8:
                targetGoal = 28;
                // Example on level 8: the 14th kill toasts 14 * 100 / 28 = 50%.
                if (targetsDestroyed > 0 && targetsDestroyed % 7 == 0 && milestoneAnnounced && targetsDestroyed <= targetGoal) {
                    game.showToast(MenuActivity.createToastView(game, (targetsDestroyed * 100 / targetGoal) + "% of targets destroyed"));
                    milestoneAnnounced = false;
                } else {
                    milestoneAnnounced = true;
                }

                complete = targetsDestroyed >= targetGoal;
                break;
            case 9:
                targetGoal = 12;
                if (targetsDestroyed > 0 && targetsDestroyed % 3 == 0 && milestoneAnnounced && targetsDestroyed <= targetGoal) {
                    game.showToast(MenuActivity.createToastView(game, (targetsDestroyed * 100 / targetGoal) + "% of targets destroyed"));
                    milestoneAnnounced = false;
                } else {
                    milestoneAnnounced = true;
                }

                complete = targetsDestroyed >= targetGoal;
        }
        return complete;
    }

    /**
     * Takes an actor from the pool and rearms it. Each non-null weapon slot gets a fresh weapon of
     * the same class, with the same offsets, in the same slot.
     */
    private static EnemyActor spawnActor(int classType) {
        EnemyActor actor = ActorPool.getInstance().spawnActor(classType);
        weaponIndex = 0;

        while (weaponIndex < actor._weapons.length) {
            if (actor._weapons[weaponIndex] != null) {
                actor.attachWeapon(WeaponPool.getInstance().prepareWeapon(actor._weapons[weaponIndex]._classType), actor._weapons[weaponIndex]._offsetX, actor._weapons[weaponIndex]._offsetY, weaponIndex);
                // Enemy weapons are set not to affect NPCs.
                actor._weapons[weaponIndex]._affectNPC = false;
                // Backdates the next shot by a random part of the cooldown, so newly spawned
                // actors do not all fire on the same frame.
                actor._weapons[weaponIndex]._nextShotTime = Engine.getTime() - (int) (Math.random() * actor._weapons[weaponIndex]._cooldown);
                // Class 33 also gets a hidden, unanimated muzzle sprite turned 180 degrees. It is
                // attached 32 px behind the sprite at slot 1's Y offset and stored on slot 1.
                if (classType == 33) {
                    Sprite muzzle = SpritePool.getInstance().spawn(10);
                    muzzle.setScale(1.0F, 1.0F);
                    muzzle._rotation = 180.0F;
                    muzzle.stopAnimation();
                    muzzle.setVisible(false);
                    muzzle.attachTo(actor._sprite, -32.0F - muzzle.getWidth() / 2.0F, actor._weapons[1]._offsetY);
                    muzzle.setOutOfPlayAreaHandler(OutOfBoundsHandler.mDefaultHandler);
                    muzzle.setOutOfBoundsHandler(null);
                    actor._weapons[1]._muzzleSprite = muzzle;
                }
            }
            ++weaponIndex;
        }

        // Every caller must assign a behavior afterwards; the actor pass calls behavior methods on
        // any living actor.
        actor.state = 0;
        actor.behavior = null;
        return actor;
    }

    /**
     * Must come before startLevel, which sorts this level's entries.
     */
    public static void setLevel(Stage level) {
        currentLevel = level;
        // Survival stages switch the drop roll to hardWeights.
        hardMode = Stage.isSurvivalStage(Stage.indexOfStage(level.name)) ? 1 : 0;
        // Seeds the target count with the level's special entries plus one.
        SaveManager.setTargetCount(currentLevel.countSpecial() + 1);
    }

    /**
     * Requires setGame and setLevel first, because it reads game.getLevel() and sorts
     * currentLevel. It resets the per-level counters and the clock, and sets levelEndTime to -1,
     * meaning no finish is scheduled.
     */
    public static void startLevel() {
        Log.w(logTag, "Starting level");
        triggeredSpawnIds = new int[64];
        triggeredSpawnCount = 0;
        levelElapsedTime = 0l;
        levelEndTime = -1l;
        forceLevelEnd = false;
        specialPhaseActive = false;
        targetsDestroyed = 0;
        lastFrameTime = Engine._time;
        // Entries are sorted before update indexes them by position.
        currentLevel.sortEntries();
        bonusSpawnCount = 0;
        specialKillCount = 0;
        enemyCount = 0;
        levelEnding = false;
        levelId = game.getLevel();
    }

    /**
     * Counted damage: damage dealt and shots hit are recorded.
     */
    public static void applyDamage(int amount, EnemyActor actor) {
        // Also lets this kill count toward combos.
        applyDamageScored(amount, actor, true);
    }

    /**
     * Central damage path for hits, explosions and group kills. Positive amounts are scaled by the
     * profile level and go to the shield overlay if one is visible, otherwise to health. A zero or
     * negative amount skips scaling and the overlay and raises health, capped at max. A kill runs
     * one of three outcomes, for items, for behaviorless actors, or for everything else. Every
     * accepted kill records the actor's group id.
     */
    public static void applyDamageScored(int amount, EnemyActor originalActor, boolean applyDirectly) {
        // Ignores actors already at 0 health. Positive damage is also ignored for actors marked
        // spawned or scored; zero or negative amounts still pass.
        if (originalActor._health > 0 && (!originalActor.spawned && !originalActor.scored || amount <= 0)) {
            EnemyActor spawned;
            if (amount > 0) {
                if (originalActor._isPlayer) {
                    amount = (int) (amount * Balance.damageTakenFactors[SaveManager.getCurrentProfile().level]);
                    // Only the health actually removed is recorded. For example, 50 damage to a
                    // player with 20 health adds 20.
                    SaveManager.damageTaken += Math.min(amount, originalActor._health);
                } else if (originalActor.behavior != null) {
                    // Damage to enemies is scaled by the profile level. Damage dealt counts only
                    // when applyDirectly is set.
                    amount = (int) (amount * Balance.damageDealtFactors[SaveManager.getCurrentProfile().level]);
                    // Damage to actors without a behavior is neither scaled nor recorded.
                    if (applyDirectly) {
                        SaveManager.damageDealt += Math.min(amount, originalActor._health);
                    }
                }
            }

            if (originalActor.overlayVisible && amount > 0) {
                // The overlay absorbs the damage instead of health
                originalActor.shieldEnergy -= amount * 0.7F;
                originalActor.overlaySprite.animate(1, 3, 80.0F, 1, true);
                if (originalActor._isPlayer) {
                    GameHud.getInstance().animate(1);
                }

                if (originalActor.shieldEnergy <= 0.0F) {
                    originalActor.hideOverlay();
                } else {
                    // Opacity runs from 0.3 when empty to 0.8 when full. For example, 40 of 100
                    // energy gives 0.5 * 0.4 + 0.3 = 0.5.
                    originalActor.overlaySprite.setAlpha(0.5F * originalActor.shieldEnergy / originalActor.maxShieldEnergy + 0.3F);
                }
            } else {
                originalActor._health -= amount;
                if (amount > 0) {
                    // Every class except 52 and 53 flashes when hit.
                    if (originalActor._classType != 53 && originalActor._classType != 52) {
                        originalActor._sprite.flash(200);
                    }

                    if (originalActor._isPlayer) {
                        GameHud.getInstance().animate(0);
                    }
                }
            }

            // Called on every accepted call, heals included, and before the health cap and death
            // check.
            if (originalActor.behavior != null) {
                originalActor.behavior.onLowHealth(originalActor);
            }

            if (originalActor._health > originalActor._maxHealth) {
                originalActor._health = originalActor._maxHealth;
            }

            if (originalActor._health <= 0) {
                // An item at 0 health counts as picked up: it applies its effect, plays a sound,
                // shows a popup and pays its pointsValue.
                if (originalActor._isItem) {
                    switch (originalActor._classType) {
                        case 3:
                            SoundManager.playSound(10);
                            // Class 3 shows popup 23 when SaveManager.getLevel() is 0, and popup
                            // 22 when it is 1 to 3; any other value shows none.
                            switch (SaveManager.getLevel()) {
                                case 0:
                                    SpritePool.getInstance().spawnPopup(originalActor, 23);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    SpritePool.getInstance().spawnPopup(originalActor, 22);
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            SoundManager.playSound(11);
                            SpritePool.getInstance().spawnPopup(originalActor, 25);
                            break;
                        case 11:
                            // Class 11 raises game event 5 on level 5 and event 7 on survival
                            // stages.
                            if (levelId == 5) {
                                game.handleGameEvent(5, null, null);
                            } else if (Stage.isSurvivalStage(levelId)) {
                                game.handleGameEvent(7, null, null);
                            }

                            SoundManager.playSound(11);
                            break;
                        case 55:
                            if (game.playerShip != null) {
                                EnemyActor player = game.playerShip;

                                for (int i = 0; i < player._weapons.length; ++i) {
                                    if (player._weapons[i] != null) {
                                        player._weapons[i]._rateMulti = 0.5F;
                                    }
                                }

                                // Stacks with any time left. Picking this up with 5000 ms
                                // remaining sets the end 20000 ms from now, not 15000. The drop
                                // roll below checks this same timer.
                                player._effectEndTime[0] = Math.max(Engine.getTime(), player._effectEndTime[0]) + 15000l;
                            }

                            SoundManager.playSound(11);
                            SpritePool.getInstance().spawnPopup(originalActor, 29);
                            break;
                        case 56:
                            if (game.playerShip != null) {
                                EnemyActor player = game.playerShip;

                                for (int i = 0; i < player._weapons.length; ++i) {
                                    if (player._weapons[i] != null) {
                                        player._weapons[i]._damageMulti = 2.0F;
                                    }
                                }

                                player._effectEndTime[Balance.damageEffectIndex] = Math.max(Engine.getTime(), player._effectEndTime[Balance.damageEffectIndex]) + 15000l;
                            }

                            SoundManager.playSound(11);
                            SpritePool.getInstance().spawnPopup(originalActor, 30);
                    }

                    // Classes 55 and 56 are not killed. They drop velocity, fade, and fly toward
                    // the top-right corner until the bounds handler removes them.
                    if (originalActor._classType == 55) {
                        originalActor._sprite._velocityX = 0.0F;
                        originalActor._sprite._velocityY = 300.0F;
                        originalActor._sprite.fadeOut((int) (originalActor._sprite.getCenterY() + (Engine._fixedWidth - originalActor._sprite.getCenterX()) * 2.0F));
                        originalActor._sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                        originalActor._sprite.flyAt((float) Engine._fixedWidth - originalActor._sprite.getWidth(), -originalActor._sprite.getHeight() - 1.0F, false);
                    } else if (originalActor._classType == 56) {
                        originalActor._sprite._velocityX = 0.0F;
                        originalActor._sprite._velocityY = 300.0F;
                        originalActor._sprite.fadeOut((int) (originalActor._sprite.getCenterY() + (Engine._fixedWidth - originalActor._sprite.getCenterX()) * 2.0F));
                        originalActor._sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                        originalActor._sprite.flyAt((float) Engine._fixedWidth - originalActor._sprite.getWidth() * 2.0F, -originalActor._sprite.getHeight() - 1.0F, false);
                    } else {
                        originalActor.kill();
                    }

                    SaveManager.addCash(originalActor.pointsValue);
                } else if (originalActor.behavior == null) {
                    switch (originalActor._classType) {
                        case 4:
                        case 6:
                        case 7:
                        case 13:
                        case 14:
                        case 23:
                        case 24:
                            // The blast radius grows with contact damage: 200 damage gives 200 /
                            // 10 + 40 = 60 px, with damage falling off toward the edge.
                            applyAreaDamage(originalActor._sprite.getCenterX(), originalActor._sprite.getCenterY(), originalActor._contactDamage, originalActor._contactDamage / 10 + 40, false, true, 0);
                            SpritePool.getInstance().spawnImpactThrottled(originalActor, (originalActor._sprite.getHeight() * 5.0F + originalActor._sprite.getWidth() * 4.0F + 30.0F) / 100.0F, true);
                            break;
                        case 9:
                            SpritePool.getInstance().spawnGlow(originalActor, 3.0F);
                            break;
                        case 11:
                        case 12:
                            // Classes 11 and 12 use half the radius growth: 200 damage gives 200 /
                            // 20 + 40 = 50 px.
                            applyAreaDamage(originalActor._sprite.getCenterX(), originalActor._sprite.getCenterY(), originalActor._contactDamage, originalActor._contactDamage / 20 + 40, false, true, 0);
                            SpritePool.getInstance().spawnImpactThrottled(originalActor, (originalActor._sprite.getHeight() * 5.0F + originalActor._sprite.getWidth() * 1.5F + 30.0F) / 100.0F, true);
                            break;
                        case 18:
                            SpritePool.getInstance().spawnGlow(originalActor, 4.0F);
                            break;
                        case 19:
                            SpritePool.getInstance().spawnGlow(originalActor, 5.0F);
                            break;
                        default:
                            SpritePool.getInstance().spawnImpactThrottled(originalActor, (originalActor._sprite.getHeight() + originalActor._sprite.getWidth() + 30.0F) / 100.0F, true);
                    }

                    originalActor.kill();
                } else {
                    // Every actor with a behavior shows an impact sized from its width and height,
                    // then gets class-specific effects, goal counting, a combo, a possible drop
                    // and its wreck handling.
                    SpritePool.getInstance().spawnImpactThrottled(originalActor, (originalActor._sprite.getHeight() + originalActor._sprite.getWidth() + 30.0F) / 100.0F, true);
                    if (DeviceProperty.mHighEnd && (originalActor._classType == 13 || originalActor._classType == 23) && originalActor._sprite._scaleX > 1.5F) {
                        // Large rocks break into smaller fragments
                        rotationAngle = originalActor._sprite._scaleX;
                        splitIndex = 0;

                        // Scales above 1.55 split into 3 fragments; scales from 1.5 up to 1.55
                        // split into 2.
                        while (splitIndex < (rotationAngle > 1.55 ? 3 : 2)) {
                            EnemyActor fragment = spawnActor(13);
                            fragment.behavior = standardBehavior;
                            fragment.updateBehavior();
                            // Example: a rock at scale 1.8 gives fragments drawn at 0.6 with a
                            // collision shape at 0.72.
                            fragment._sprite.setScale(rotationAngle / 3.0F, rotationAngle / 3.0F);
                            fragment._shape.setScale(rotationAngle / 2.5F);
                            fragment._sprite.startRotating(30.0F * random.nextFloatShifted());
                            // Each fragment takes a sixth of the rock's max health, points and
                            // contact damage, and each adds 1 to the target count.
                            fragment._maxHealth = originalActor._maxHealth / 6;
                            fragment._health = fragment._maxHealth;
                            fragment.pointsValue = originalActor.pointsValue / 6;
                            fragment._contactDamage = originalActor._contactDamage / 6;
                            // Fragments leave at 120-degree steps at 40 px/s on top of the rock's
                            // X velocity. Fragment 1 gets vx = -34.6 + rock vx and vy = -20.
                            fragment._sprite.setVelocity(-40.0F * (float) Math.sin(splitIndex * Math.PI * 2.0D / 3.0D) + originalActor._sprite._velocityX, 40.0F * (float) Math.cos(splitIndex * Math.PI * 2.0D / 3.0D));
                            fragment._sprite.setXY(originalActor._sprite.getCenterX(), originalActor._sprite.getCenterY());
                            ++SaveManager.targetCount;
                            ++splitIndex;
                        }
                    } else if (originalActor._classType == 10 && levelId == 5) {
                        // Restarts the level clock and releases a class 11 item, which raises game
                        // event 5 when picked up on this level.
                        game.handleGameEvent(6, null, null);
                        specialPhaseActive = false;
                        spawned = spawnActor(11);
                        spawned.behavior = standardBehavior;
                        spawned.updateBehavior();
                        spawned._sprite._velocityX /= 1.5F;
                        spawned._sprite.startRotating(30.0F);
                        spawned._sprite.setXY(originalActor._sprite._x + originalActor._sprite.getWidth(), originalActor._sprite.getCenterY());
                        SpritePool.getInstance().spawnImpactThrottled(originalActor, 5.0F, true);
                    } else if (originalActor._classType == 45) {
                        specialPhaseActive = false;
                    } else if (originalActor._classType == 54) {
                        SpritePool.getInstance().spawnImpactThrottled(originalActor, 5.0F, true);
                    } else if ((originalActor._classType == 42 || originalActor._classType == 43) && ++specialKillCount >= 2) {
                        spawned = spawnActor(60);
                        spawned.behavior = fadeOutBehavior;
                        placeAtRow(spawned, 170);
                        spawned.updateBehavior();
                        if (spawned.behavior != null) {
                            spawned.lastTurnTime = Engine.getTime();
                        }

                        for (int i = 0; i < game.playerShip._weapons.length; ++i) {
                            if (game.playerShip._weapons[i] != null) {
                                game.playerShip._weapons[i].disable();
                            }
                        }
                    }

                    // Goal kills: classes 24 to 30 on level 4, class 36 on levels 6 and 8, and
                    // class 38 on level 9.
                    if (originalActor._classType >= 24 && originalActor._classType <= 30 && levelId == 4) {
                        ++targetsDestroyed;
                        checkMilestone();
                    } else if (originalActor._classType == 36 && (levelId == 6 || levelId == 8)) {
                        ++targetsDestroyed;
                        checkMilestone();
                    } else if (originalActor._classType == 38 && levelId == 9) {
                        ++targetsDestroyed;
                        checkMilestone();
                    }

                    if (applyDirectly) {
                        // Kills less than a second apart build a combo
                        if (Engine._time - lastComboTime < 1000l) {
                            comboCount++;
                            lastComboTime = Engine._time;
                            if (comboCount == 5) {
                                SpritePool.getInstance().spawnPopup(originalActor, 19);
                                SaveManager.addCash(25);
                            } else if (comboCount == 10) {
                                SaveManager.addCash(100);
                                SpritePool.getInstance().spawnPopup(originalActor, 20);
                            } else if (comboCount == 20) {
                                SaveManager.addCash(250);
                                SpritePool.getInstance().spawnPopup(originalActor, 21);
                                comboCount = 0;
                            }
                        } else {
                            comboCount = 0;
                            lastComboTime = Engine._time;
                        }
                    }

                    int dropType;
                    float typeSelector;
                    // Only these six classes drop. There is no drop while either player buff (rate
                    // or damage) is active, or when the actor is within 60 px of the bottom edge.
                    if ((originalActor._classType == 34 || originalActor._classType == 1 || originalActor._classType == 37 || originalActor._classType == 21 || originalActor._classType == 33 || originalActor._classType == 35) && (game.playerShip == null || game.playerShip._effectEndTime[0] <= Engine._time && game.playerShip._effectEndTime[Balance.damageEffectIndex] <= Engine._time) && !(originalActor._sprite._y > Engine._fixedHeight - 60)) {
                        typeSelector = random.nextFloat();
                        // Thresholds are checked from the top down. In the easy table, a draw of
                        // 0.9 passes 0.88 and drops a 55, while 0.3 drops nothing. In the hard
                        // table, 0.7 passes 0.6 and drops a 55, and 0.5 passes 0.4 and drops a 3.
                        if (hardMode == 0) {
                            if (typeSelector > easyWeights[0]) {
                                dropType = 56;
                            } else if (typeSelector > easyWeights[1]) {
                                dropType = 55;
                            } else if (typeSelector > easyWeights[2]) {
                                dropType = 6;
                            } else {
                                if (!(typeSelector > easyWeights[3])) {
                                    dropType = -1;
                                } else {
                                    dropType = 5;
                                }

                            }
                        } else if (typeSelector > hardWeights[0]) {
                            dropType = 56;
                        } else if (typeSelector > hardWeights[1]) {
                            dropType = 55;
                        } else if (typeSelector > hardWeights[2]) {
                            dropType = 6;
                        } else if (typeSelector > hardWeights[3]) {
                            dropType = 5;
                        } else if (typeSelector > hardWeights[4]) {
                            dropType = 3;
                        } else if (typeSelector > hardWeights[5]) {
                            dropType = 11;
                        } else if (typeSelector > hardWeights[6]) {
                            dropType = 11;
                        } else {
                            if (typeSelector > hardWeights[7]) {
                                dropType = 11;
                            } else {
                                dropType = -1;
                            }
                        }

                        // The drop is centred on the dead actor and moves with the standard
                        // behavior.
                        if (dropType != -1) {
                            spawned = spawnActor(dropType);
                            spawned.behavior = standardBehavior;
                            spawned.updateBehavior();
                            spawned._sprite.setXY(originalActor._sprite.getCenterX() - spawned._sprite.getWidth() / 2.0F, originalActor._sprite.getCenterY() - spawned._sprite.getHeight() / 2.0F);
                        }
                    }

                    // Actors of rank 2 or more leave a wreck: the last tile, scored so it takes no
                    // more damage, weapons off.
                    if (originalActor.rank >= 2) {
                        // Wreck falls down instead of vanishing
                        originalActor._sprite.setTileIndex(originalActor._sprite.getTileCount());
                        originalActor.scored = true;
                        originalActor.disableWeapons();
                        // Only unattached wrecks fall, rotating, under a downward acceleration of
                        // 150. Attached ones stay with their parent.
                        if (originalActor._sprite._parent == null && originalActor._classType != 31) {
                            originalActor.behavior = standardBehavior;
                            originalActor._sprite.startRotating(-20.0F, 270.0F);
                            originalActor._sprite._accelerationY = 0.0F;
                            originalActor._sprite._accelerationX = 0.0F;
                            originalActor._sprite.accelerate(0.0F, 150.0F);
                            originalActor._sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                        }

                        // A class 31 wreck instead becomes damageable again with 99999 health.
                        if (originalActor._classType == 31) {
                            originalActor.scored = false;
                            originalActor._maxHealth = 99999;
                            originalActor._health = originalActor._maxHealth;
                        }

                        // Attached parts are killed through their actor if it is alive, otherwise
                        // through their sprite.
                        for (splitIndex = 0; splitIndex < originalActor._sprite._children.size(); ++splitIndex) {
                            if (originalActor._sprite._children.get(splitIndex)._parentActor != null && !originalActor._sprite._children.get(splitIndex)._parentActor._dead) {
                                originalActor._sprite._children.get(splitIndex)._parentActor.kill();
                            } else {
                                originalActor._sprite._children.get(splitIndex).kill();
                            }
                        }

                        if (originalActor._classType == 54) {
                            originalActor.kill();
                        }
                    } else if (originalActor.spawned) {
                        // Actors marked spawned become effectively indestructible at 999999 health
                        // and accelerate away horizontally at their own speed.
                        originalActor._sprite.setTileIndex(originalActor._sprite.getTileCount());
                        originalActor._maxHealth = 999999;
                        originalActor._health = originalActor._maxHealth;
                        originalActor._sprite.accelerate(originalActor._speedX, 0.0F, originalActor._speedX, 0.0F);
                        originalActor._sprite.setOutOfBoundsHandler(OutOfBoundsHandler.mDefaultHandler);
                    } else {
                        originalActor.kill();
                    }

                    // Cash and kill statistics come only from non-item kills by non-players.
                    if (!originalActor._isPlayer) {
                        SaveManager.addCash(originalActor.pointsValue);
                        SaveManager.incrementKills(originalActor._classType);
                    }
                }

                // A player death is reported to the game as event 2, whichever outcome ran above.
                if (originalActor._isPlayer) {
                    game.handleGameEvent(2, originalActor, null);
                }

                // Recording the group id makes the actor pass damage every actor whose targetId
                // matches, starting next frame.
                if (originalActor.groupId != -1) {
                    boolean alreadyTriggered = false;

                    for (int i = 0; i < triggeredSpawnCount; ++i) {
                        if (triggeredSpawnIds[i] == originalActor.groupId) {
                            alreadyTriggered = true;
                        }
                    }

                    if (!alreadyTriggered) {
                        triggeredSpawnIds[triggeredSpawnCount++] = originalActor.groupId;
                    }
                }

            }
        }
    }

    /**
     * Deals damage that falls off with squared distance: (1 - d²/r²) × baseDamage. Example: radius
     * 60 and base 200 at distance 30 gives (1 - 900/3600) × 200 = 150. Damage type 0 goes through
     * applyDamageScored with applyDirectly true, so area kills build combos. Other types call
     * applyShock, one tenth as strong for NPCs.
     */
    public static void applyAreaDamage(float centerX, float centerY, int baseDamage, float radius, boolean targetPlayer, boolean targetNPCs, int damageType) {
        // Distances are compared squared, avoiding a square root per actor.
        float radiusSquared = radius * radius;
        EnemyActor player;
        double distanceSquared;
        // The player is tested only when targetPlayer is set and a player exists.
        if (targetPlayer && game.playerShip != null) {
            player = game.playerShip;
            distanceSquared = (player._sprite.getCenterX() - centerX) * (player._sprite.getCenterX() - centerX) + (player._sprite.getCenterY() - centerY) * (player._sprite.getCenterY() - centerY);
            if (distanceSquared < radiusSquared) {
                if (damageType == 0) {
                    applyDamageScored((int) ((1.0D - distanceSquared / radiusSquared) * baseDamage), player, true);
                } else {
                    player.applyShock((int) ((1.0D - distanceSquared / radiusSquared) * baseDamage));
                }
            }
        }

        if (targetNPCs) {
            for (childIndex = 0; childIndex < ActorPool.getLockedActors().size(); ++childIndex) {
                player = (EnemyActor) ActorPool.getLockedActors().get(childIndex);
                // Only NPCs that are on screen, alive and not items are affected.
                if (player._sprite._onScreen && !player._dead && !player._isItem) {
                    distanceSquared = (player._sprite.getCenterX() - centerX) * (player._sprite.getCenterX() - centerX) + (player._sprite.getCenterY() - centerY) * (player._sprite.getCenterY() - centerY);
                    if (distanceSquared < radiusSquared) {
                        if (damageType == 0) {
                            // Class 54 takes no type 0 blast damage.
                            if (player._classType != 54) {
                                applyDamageScored((int) ((1.0D - distanceSquared / radiusSquared) * baseDamage), player, true);
                            }
                        } else {
                            player.applyShock((int) ((1.0D - distanceSquared / radiusSquared) * baseDamage / 10.0D));
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps an actor class to a shared behavior. update uses it when a stage entry has none;
     * unlisted classes get standardBehavior.
     */
    public static Behavior behaviorForType(int classType) {
        Behavior result;
        switch (classType) {
            case 0:
                result = leftMoveBehavior;
                break;
            case 1:
            case 37:
            case 45:
                result = phasedBossBehavior;
                break;
            case 2:
            case 9:
                result = bossBehavior;
                break;
            case 4:
                result = dropBehavior;
                break;
            case 10:
                result = leftMoveShootBehavior;
                break;
            case 12:
                result = diveBehavior;
                break;
            case 13:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                result = turretBehavior;
                break;
            case 21:
            case 33:
                result = aimingBehavior;
                break;
            case 34:
                result = chaseBehavior;
                break;
            case 35:
                result = dualWeaponBehavior;
                break;
            case 38:
                result = shooterBehavior;
                break;
            case 54:
                result = enrageBehavior;
                break;
            case 60:
                result = fadeOutBehavior;
                break;
            default:
                result = standardBehavior;
                break;
        }
        return result;
    }

    /**
     * Maps a behavior code from level data to a shared behavior. Code 4 is the only way to get
     * riseBehavior. Unknown codes give standardBehavior.
     */
    public static Behavior behaviorForSpawn(int code) {
        Behavior result;
        switch (code) {
            case 0:
                result = leftMoveBehavior;
                break;
            case 1:
                result = phasedBossBehavior;
                break;
            case 2:
                result = bossBehavior;
                break;
            case 3:
                result = dropBehavior;
                break;
            case 4:
                result = riseBehavior;
                break;
            case 5:
                result = diveBehavior;
                break;
            case 6:
                result = chaseBehavior;
                break;
            case 7:
                result = dualWeaponBehavior;
                break;
            case 8:
                result = leftMoveShootBehavior;
                break;
            case 9:
                result = shooterBehavior;
                break;
            case 60:
                result = fadeOutBehavior;
                break;
            default:
                result = standardBehavior;
                break;
        }
        return result;
    }

    // Places the actor just beyond the right edge, centred on the given row
    private static void placeAtRow(EnemyActor actor, int yCenter) {
        // Places the actor a quarter screen beyond the right edge. With a width of 800 and a 64 px
        // sprite, x = 800 + 200 - 32 = 968.
        actor._sprite._x = Engine._fixedWidth + Engine._fixedWidth / 4 - actor._sprite.getWidth() / 2.0F;
        actor._sprite._y = (float) yCenter - actor._sprite.getHeight() / 2.0F;
    }

    /**
     * Takes effect on the next update, which clears the level, the game reference and the spawned
     * flags.
     */
    public static void requestLevelEnd() {
        levelEnding = true;
    }

    /**
     * Reports the value from the last completed actor pass in update.
     */
    public static boolean isNpcAlive() {
        return npcAlive;
    }
}
