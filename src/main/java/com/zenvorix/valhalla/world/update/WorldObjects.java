/*
 * Owns the world's non-player objects and advances them each tick. Map spawn factories enter
 * through addObjects and addObject. AI spawners create PlayerCharacters that go to the
 * SpawnManager's actor list, while other factories create WorldObjects that are registered here by
 * sprite id. Either kind with a positive spawnRadius first waits in delayedSpawns until update
 * counts it down. update ages lifetimes, advances explosions and floating text, moves loose
 * objects under gravity with wall collision, and after the loop frees finished objects to their
 * pools in three batches. scheduleRemoval detaches an object from its factory and may queue that
 * factory for a timed respawn.
 */
package com.zenvorix.valhalla.world.update;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.WorldObjectPools;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.collision.WallCollider;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.SourceRef;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.ids.IdGenerator;
import com.zenvorix.valhalla.world.spawn.SpawnManager;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorldObjects {
    private final String TAG = WorldObjects.class.getSimpleName();
    /**
     * Its playerIds list collects the ids of expired explosions during update and is drained at
     * the end of each update.
     */
    public final DamageTracker objectRemover;
    /**
     * SourceRef entries queued by scheduleRemoval; GameWorld empties the list on reset.
     */
    public List<SourceRef> timedRemovals;
    /**
     * A ConcurrentHashMap, so its key iterator never throws on concurrent change. This class still
     * defers its own removals until after the loop.
     */
    public Map<Integer, WorldObject> objectsById;
    /**
     * Keyed by triggerId, and only for ServerObjects whose triggerId is zero or more; a later
     * object with the same triggerId replaces the earlier one.
     */
    final Map<Integer, ServerObject> serverObjectsById;
    private final SpawnManager worldState;
    /**
     * Scratch id lists filled during the object loop and drained after it, so the map is not
     * changed while being walked.
     */
    private final List<Integer> removedIds = new ArrayList<>();
    private final List<Integer> disabledIds = new ArrayList<>();
    /**
     * Each entry is {Float remaining, object, factory}. update counts element 0 down and spawns
     * the object once it reaches zero.
     */
    private final List<Object[]> delayedSpawns;
    /**
     * Links each registered object to the factory that made it; scheduleRemoval reads this link to
     * requeue the factory.
     */
    Map<WorldObject, SpawnFactory> activeEffects;

    public WorldObjects(DamageTracker updater, SpawnManager spawnManager) {
        objectRemover = updater;
        worldState = spawnManager;
        timedRemovals = new ArrayList<>();
        activeEffects = new HashMap<>();
        objectsById = new ConcurrentHashMap<>();
        serverObjectsById = new HashMap<>();
        delayedSpawns = new ArrayList<>();
    }

    public final void addObjects(GameMap map, MapProvider mapProvider, GameMode mode, AiFighterPool aiFighterPool,
            ObjectPool<GroundActor> groundActorPool, ObjectPool<WanderActor> wanderActorPool,
            ObjectPool<LinkedActor> linkedActorPool, PoolHolder poolHolder) {
        // Every AI spawner is recorded in spawner.actors, even in ZOMBIESURVIVAL where no
        // character is created now. Other factories spawn in every mode.
        for (SpawnFactory spawnFactory : map.mapLoader.gameObjects) {
            if (spawnFactory instanceof AiBehaviourSpawner) {
                AiBehaviourSpawner behaviourSpawner = (AiBehaviourSpawner) spawnFactory;
                worldState.spawner.actors.add(behaviourSpawner);
                if (mode == GameMode.ZOMBIESURVIVAL) {
                    continue;
                }

                addObject(spawnFactory, mapProvider, aiFighterPool, groundActorPool, wanderActorPool, linkedActorPool,
                        poolHolder);
            } else {
                addObject(spawnFactory, mapProvider, aiFighterPool, groundActorPool, wanderActorPool, linkedActorPool,
                        poolHolder);
            }
        }
    }

    public final void addObject(SpawnFactory spawnFactory, MapProvider mapProvider, AiFighterPool aiFighterPool,
            ObjectPool<GroundActor> groundActorPool, ObjectPool<WanderActor> wanderActorPool,
            ObjectPool<LinkedActor> linkedActorPool, PoolHolder poolHolder) {
        if (spawnFactory instanceof AiBehaviourSpawner) {
            AiBehaviourSpawner behaviourSpawner = (AiBehaviourSpawner) spawnFactory;
            PlayerCharacter character = behaviourSpawner.createWithBehaviour(mapProvider, aiFighterPool,
                    groundActorPool, wanderActorPool, linkedActorPool);
            // The id is assigned before any delay, so it is already fixed while the object waits
            // in delayedSpawns.
            character.setSpriteId(IdGenerator.nextId());
            // A positive spawnRadius acts as a delay in the same units as update's delta. It is
            // boxed into element 0 as a Float, which update casts back.
            if (spawnFactory.spawnRadius > 0.0F) {
                Object[] spawnEntry = new Object[]{spawnFactory.spawnRadius, character, spawnFactory};
                delayedSpawns.add(spawnEntry);
            } else {
                // PlayerCharacters go only to the SpawnManager and never enter objectsById or
                // activeEffects. Only those whose spawner angle is positive are also mapped in
                // spriteStates.
                worldState.actors.add(character);
                if (behaviourSpawner.angle > 0.0) {
                    worldState.spriteStates.put(character, behaviourSpawner);
                }
            }
        } else {
            WorldObject object = spawnFactory.spawn(poolHolder);
            object.setSpriteId(IdGenerator.nextId());
            if (spawnFactory.spawnRadius > 0.0F) {
                Object[] spawnEntry = new Object[]{spawnFactory.spawnRadius, object, spawnFactory};
                delayedSpawns.add(spawnEntry);
            } else {
                registerObject(object, spawnFactory);
            }
        }

    }

    /**
     * Makes an object live: it records the factory link and the id lookup, plus the trigger lookup
     * for qualifying ServerObjects.
     */
    private void registerObject(WorldObject object, SpawnFactory spawnFactory) {
        activeEffects.put(object, spawnFactory);
        objectsById.put(object.getSpriteId(), object);
        if (object instanceof ServerObject) {
            ServerObject serverObject = (ServerObject) object;
            if (serverObject.triggerId >= 0) {
                serverObjectsById.put(serverObject.triggerId, serverObject);
            }
        }
    }

    public final void update(float delta, GameMap map, Array<Rectangle> rects, Pool<Rectangle> rectanglePool,
            ObjectPool<Explosion> projectilePool, ObjectPool<FloatingText> floatingTextPool,
            ObjectPool<Coin> coinPool, ObjectPool<WeaponObject> weaponPool, ObjectPool<Creature> creaturePool,
            ObjectPool<ServerObject> serverPool, ObjectPool<Collectible> collectiblePool) {
        // Delayed spawns are handled first, so an entry that comes due this tick is already in
        // objectsById and gets aged and moved in the loop below.
        Iterator<Object[]> iterator = delayedSpawns.iterator();
        while (iterator.hasNext()) {
            Object[] spawnEntry = iterator.next();
            // Example: 0.5 remaining with delta 0.2 stores 0.3, then 0.1; on the third tick it
            // reaches -0.1 and spawns.
            float remaining = (Float) spawnEntry[0] - delta;
            if (remaining <= 0.0F) {
                iterator.remove();
                // The cast of element 2 relies on addObject always pairing a PlayerCharacter with
                // its AiBehaviourSpawner.
                if (spawnEntry[1] instanceof PlayerCharacter) {
                    worldState.actors.add((PlayerCharacter) spawnEntry[1]);
                    if (((AiBehaviourSpawner) spawnEntry[2]).angle > 0.0) {
                        worldState.spriteStates.put((PlayerCharacter) spawnEntry[1],
                                (AiBehaviourSpawner) spawnEntry[2]);
                    }
                } else {
                    registerObject((WorldObject) spawnEntry[1], (SpawnFactory) spawnEntry[2]);
                }
            } else {
                spawnEntry[0] = remaining;
            }
        }

        Integer id;
        WorldObject object;
        Iterator<Integer> iterator1;
        for (iterator1 = objectsById.keySet().iterator(); iterator1.hasNext(); ) {
            id = iterator1.next();
            object = objectsById.get(id);
            // Only positive lifetimes count down; zero or below means no expiry. Example: lifetime
            // 0.1 with delta 0.25 gives -0.15, so the id is queued for freeing after the loop, yet
            // the object still moves this tick.
            if (object.getLifetime() > 0.0F) {
                object.setLifetime(object.getLifetime() - delta);
                if (object.getLifetime() <= 0.0F) {
                    disabledIds.add(object.getSpriteId());
                }
            }

            if (object instanceof Explosion) {
                DamageTracker objectUpdater = objectRemover;
                Explosion projectile = (Explosion) object;
                // Example: simulation time 5.0, damage 3.0 and gravity 1.5 give 2.0 > 1.5, so the
                // explosion is queued for removal. Its state time still advances this tick.
                if (objectUpdater.world.getSimulationTime() - projectile.damage > projectile.gravity) {
                    objectUpdater.playerIds.add(projectile.getSpriteId());
                }
                projectile.setStateTime(projectile.getStateTime() + delta);
            } else if (!(object instanceof ServerObject)) {
                if (object instanceof FloatingText) {
                    FloatingText text = (FloatingText) object;
                    // A true result from advance means the text is finished; its id is freed to
                    // floatingTextPool after the loop.
                    if (text.advance(delta)) {
                        removedIds.add(text.getSpriteId());
                    }
                } else {
                    // Enabled Collectibles, and every object when delta is zero, skip the physics
                    // below. Skipping a zero delta also keeps 1 / delta from being computed.
                    if (object instanceof Collectible && ((Collectible) object).enabled || delta == 0.0F) {
                        continue;
                    }

                    // The hitbox vector serves as this tick's acceleration: y is set to gravity
                    // -22, then both components are scaled by delta in place and added to
                    // velocity. With delta 0.016, vertical speed drops by 0.352.
                    object.getHitbox().y = -22.0F;
                    object.getHitbox().scl(delta);
                    object.getVelocity().add(object.getHitbox().x, object.getHitbox().y);
                    // Horizontal speed is clamped to ±10, and any magnitude under 1 snaps to 0.
                    // For example, 12 becomes 10 and -0.6 becomes 0.
                    if (Math.abs(object.getVelocity().x) > 10.0F) {
                        object.getVelocity().x = Math.signum(object.getVelocity().x) * 10.0F;
                    }

                    if (Math.abs(object.getVelocity().x) < 1.0F) {
                        object.getVelocity().x = 0.0F;
                    }

                    // From here until the move, velocity holds this tick's displacement, not a
                    // rate.
                    object.getVelocity().scl(delta);
                    // A single pooled rectangle serves as the object's trial bounds for both axis
                    // tests and is returned to the pool after them.
                    Rectangle rectangle = rectanglePool.obtain();
                    rectangle.set(object.getPosition().x, object.getPosition().y, object.getSize().x,
                            object.getSize().y);
                    // Probes the leading column after the move: the right edge when moving right,
                    // otherwise the left edge. Example: x 10, width 2 and dx 0.5 probe column 12.
                    int nextX = object.getVelocity().x > 0.0F ? (int) (object.getPosition().x + object.getSize().x + object.getVelocity().x) : (int) (object.getPosition().x + object.getVelocity().x);
                    WallCollider.fillWallRects(map, nextX, (int) object.getPosition().y, nextX,
                            (int) (object.getPosition().y + object.getSize().y), rects, rectanglePool);
                    rectangle.x += object.getVelocity().x;

                    float gravityOffset = 0.0F;
                    boolean grounded = false;
                    // Any overlap in the horizontal trial cancels horizontal motion for this tick;
                    // x is not snapped to the wall.
                    for (Rectangle rectangle1 : rects) {
                        if (rectangle.overlaps(rectangle1)) {
                            object.getVelocity().x = 0.0F;
                            break;
                        }
                    }

                    rectangle.set(object.getPosition().x, object.getPosition().y, object.getSize().x,
                            object.getSize().y);
                    // Probes the leading row: the top edge when rising, otherwise the bottom edge.
                    int nextY = object.getVelocity().y > 0.0F ? (int) (object.getPosition().y + object.getSize().y + object.getVelocity().y) : (int) (object.getPosition().y + object.getVelocity().y);
                    WallCollider.fillWallRects(map, (int) object.getPosition().x, nextY,
                            (int) (object.getPosition().x + object.getSize().x), nextY, rects, rectanglePool);
                    rectangle.y += object.getVelocity().y;

                    // only the first overlapping wall is handled
                    for (Iterator<Rectangle> rectangleIterator = rects.iterator(); rectangleIterator.hasNext(); ) {
                        Rectangle rectangle1 = rectangleIterator.next();
                        if (rectangle.overlaps(rectangle1)) {
                            // Falling or still: the object is placed on top of the wall it hit.
                            if (!(object.getVelocity().y > 0.0F)) {
                                object.getPosition().y = rectangle1.y + rectangle1.height;
                                // Example: dy -0.5 gives 0.4, which marks the object grounded. dy
                                // -0.05 gives -0.05, which falls in (-0.1, 0) and becomes 0, so
                                // the object is not grounded.
                                gravityOffset = (object.getVelocity().y + 0.1F) * -1.0F;
                                if (gravityOffset > -0.1F && gravityOffset < 0.0F) {
                                    gravityOffset = 0.0F;
                                }

                                if (gravityOffset > 0.0F) {
                                    grounded = true;
                                } else {
                                    gravityOffset = 0.0F;
                                    grounded = false;
                                }

                                object.getVelocity().y = 0.0F;
                                if (object.getVelocity().y < 0.0F) {
                                    Gdx.app.error(TAG, "" + object.getVelocity().y);
                                }
                                break;
                            }

                            // Rising into a wall places the object just below it and stops
                            // vertical motion.
                            object.getPosition().y = rectangle1.y - object.getSize().y;
                            object.getVelocity().y = 0.0F;
                            break;
                        }
                    }

                    rectanglePool.free(rectangle);
                    // The displacement is applied, then velocity is scaled by 1 / delta back into
                    // a rate before horizontal friction of 0.87 per tick.
                    object.getPosition().add(object.getVelocity());
                    Vector2 velocityRef = object.getVelocity();
                    float inverseDelta = 1.0F / delta;
                    velocityRef.scl(inverseDelta);
                    object.getVelocity().x *= 0.87F;
                    object.getPosition().y += object.getVelocity().cpy().scl(delta).y;
                    if (grounded) {
                        object.getVelocity().y = gravityOffset;
                        object.getVelocity().scl(inverseDelta);
                    }
                }
            }
        }

        // Removals run only after the object loop. Expired explosions are removed from the damage
        // tracker and freed to projectilePool, which holds Explosion objects.
        for (Iterator<Integer> removalIterator = objectRemover.playerIds.iterator(); removalIterator.hasNext(); ) {
            Integer removalId = removalIterator.next();
            id = removalId;
            WorldObject removedObject = objectsById.remove(id);
            if (removedObject instanceof Explosion) {
                Explosion removedProjectile = (Explosion) removedObject;
                objectRemover.removeTarget(removedProjectile);
                projectilePool.free(removedProjectile);
            }
        }

        for (iterator1 = removedIds.iterator(); iterator1.hasNext(); ) {
            id = iterator1.next();
            floatingTextPool.free((FloatingText) objectsById.remove(id));
        }

        // Objects whose lifetime ran out are freed through WorldObjectPools.freeObject, with the
        // full set of pools passed in.
        for (iterator1 = disabledIds.iterator(); iterator1.hasNext(); ) {
            id = iterator1.next();
            WorldObjectPools.freeObject(objectsById.remove(id), projectilePool, floatingTextPool, null, coinPool,
                    weaponPool, creaturePool, serverPool, collectiblePool);
        }

        // All three id lists are emptied so the next tick starts clean.
        disabledIds.clear();
        removedIds.clear();
        objectRemover.playerIds.clear();
    }

    /**
     * Objects with no factory link are ignored, and every PlayerCharacter lacks one. The object
     * stays in objectsById; only its factory link is dropped. If that factory's angle is zero or
     * more, a SourceRef of the kind TimedEventUpdater.updateTimers consumes is queued in
     * timedRemovals.
     */
    public final void scheduleRemoval(WorldObject object) {
        if (activeEffects.containsKey(object)) {
            SpawnFactory spawnFactory = activeEffects.get(object);
            activeEffects.remove(object);
            if (spawnFactory.angle >= 0.0D) {
                SourceRef ref = new SourceRef(spawnFactory);
                timedRemovals.add(ref);
            }
        }

    }
}
