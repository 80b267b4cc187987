/*
 * Keeps the live list of AI-driven characters, ticks each one every frame and returns finished
 * ones to their pools. Kill handling reads two side maps keyed by character: spawnCounts supplies
 * the index passed to score awarding, and spriteStates supplies the spawner whose state decides
 * whether a SourceRef goes into respawnQueue. It also owns the SpawnScheduler, whose
 * package-private timing fields reset rewrites directly. update passes this manager into each
 * character's update, so characters can reach these maps while the list is being walked.
 */
package com.zenvorix.valhalla.world.spawn;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.sprites.ProjectileLoader;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.CollisionUpdater;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.SourceRef;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.Player2.PlayerState;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.update.GameObjectManager;
import com.zenvorix.valhalla.world.update.RoundController;
import com.zenvorix.valhalla.world.update.SoundSequencer;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.events.effects.ScoreTracker;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;
import com.zenvorix.valhalla.world.drops.DropSpawner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SpawnManager {
    /**
     * Spawner that produced each character; queueRespawn consumes the entry, so each entry yields
     * at most one queued respawn.
     */
    public final Map<PlayerCharacter, AiBehaviourSpawner> spriteStates = new HashMap<>();
    public final List<PlayerCharacter> actors;
    public final SpawnScheduler spawner;
    /**
     * Per-character index handed to ScoreTracker.awardScore on a kill; a character without an
     * entry gives no score.
     */
    public final Map<PlayerCharacter, Integer> spawnCounts;
    /**
     * Respawn descriptors built from spawner state by queueRespawn; this class only appends to it.
     */
    public final List<SourceRef> respawnQueue;
    private final DropSpawner navigator;
    private final ScoreTracker scoreTracker;

    // Constructor: inits lists, maps and the drop spawner.
    public SpawnManager(ScoreTracker scoreTracker, PoolHolder pools) {
        this.scoreTracker = scoreTracker;
        this.actors = new ArrayList<>();
        this.spawner = new SpawnScheduler();
        this.spawnCounts = new HashMap<>();
        this.navigator = new DropSpawner(pools);
        this.respawnQueue = new ArrayList<>();
    }

    // Main update: ticks actors, frees the ones that are finished.
    public final void update(float deltaTime, Pool<Rectangle> rectPool, Array<Rectangle> terrain,
                             GameObjectManager objectManager, WorldObjects worldData, SoundSequencer audioManager,
                             RoundController levelState, GameProvider gameProvider, ObjectPool<SoundWithPosition> soundPool,
                             ObjectPool<FloatingText> textPool, ObjectPool<Creature> effectPool,
                             ObjectPool<WeaponObject> weaponPool, ObjectPool<GroundActor> moveActorPool,
                             ObjectPool<WanderActor> wanderActorPool, ObjectPool<LinkedActor> linkedActorPool,
                             AiFighterPool aiPool, ObjectPool<Projectile> projectilePool,
                             ProjectileLoader projectileLoader, CollisionUpdater broadPhase) {
        // An explicit iterator is used because finished characters are removed mid-walk; removing
        // through the list itself would throw ConcurrentModificationException on the next step.
        Iterator<PlayerCharacter> iter = actors.iterator();
        while (iter.hasNext()) {
            PlayerCharacter actor = iter.next();
            // A true return means the character is done; it is taken out of actors before being
            // freed, so the list never holds a pooled instance.
            if (actor.update(deltaTime, rectPool, levelState.getMap(), terrain, objectManager, worldData,
                    audioManager, this, gameProvider, soundPool, textPool, projectilePool, projectileLoader,
                    broadPhase)) {
                iter.remove();
                aiPool.freeAiFighter(actor, effectPool, weaponPool, moveActorPool, wanderActorPool,
                        linkedActorPool);
            }
        }
    }

    // Resets manager state, frees actors and clears the scheduler.
    public final void reset(AiFighterPool aiPool, ObjectPool<Creature> effectPool, ObjectPool<WeaponObject> weaponPool,
                            ObjectPool<GroundActor> moveActorPool, ObjectPool<WanderActor> wanderActorPool,
                            ObjectPool<LinkedActor> linkedActorPool) {
        // Every character is freed before the list is cleared; clearing first would drop the
        // references and leave them outside their pools.
        for (PlayerCharacter actor : actors)
            aiPool.freeAiFighter(actor, effectPool, weaponPool, moveActorPool, wanderActorPool, linkedActorPool);
        actors.clear();
        SpawnScheduler spawner = this.spawner;
        // These match the constructor's starting values for these fields: wave 1, cycle 0, step 0,
        // a 10.0 delay before the first spawn pass and no elapsed time.
        spawner.actors.clear();
        spawner.spawnTimes.clear();
        spawner.cooldowns.clear();
        spawner.wave = 1;
        spawner.cycle = 0;
        spawner.step = 0;
        spawner.delay = 10.0f;
        spawner.elapsed = 0.0f;
        spawnCounts.clear();
        spriteStates.clear();
    }

    // Kills an actor, awards score and spawns drops unless killed by an enemy, then queues a respawn.
    public final void killActor(PlayerCharacter actor, WorldObjects worldData, GameProvider gameProvider, boolean isEnemyCombat,
                                ObjectPool<FloatingText> textPool) {
        // Score needs a recorded spawn index and a non-enemy kill; drops need a sprite name and a
        // non-enemy kill. Respawn queuing runs in every case, enemy kills included.
        Integer spawnIndex = spawnCounts.get(actor);
        if (spawnIndex != null && !isEnemyCombat)
            ScoreTracker.awardScore(actor, spawnIndex, worldData, gameProvider, textPool);
        if (actor.spriteName != null && !isEnemyCombat)
            navigator.spawnDrops(actor.getPosition().x, actor.getPosition().y, actor.spriteName,
                    gameProvider.getGame().getMapConfig(), worldData);
        queueRespawn(actor);
    }

    // Queues actor for respawn if conditions are met.
    private void queueRespawn(PlayerCharacter actor) {
        // The spawner entry is removed whether or not a respawn is queued, so a second kill of the
        // same character queues nothing. A negative angle skips queuing; zero or positive queues
        // one SourceRef built from the spawner.
        if (spriteStates.containsKey(actor)) {
            SpawnFactory state = spriteStates.get(actor);
            spriteStates.remove(actor);
            if (state.angle >= 0.0f) {
                SourceRef respawnQueuedObject = new SourceRef(state);
                respawnQueue.add(respawnQueuedObject);
            }
        }
    }

    // Counts actors that are not dead.
    public final int countAlive() {
        // Dead characters still in actors are excluded; a character stays in the list until its
        // update reports it finished.
        int count = 0;
        for (PlayerCharacter actor : actors)
            if (actor.state != PlayerState.Dead)
                count++;
        return count;
    }
}
