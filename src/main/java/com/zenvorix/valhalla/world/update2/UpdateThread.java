/*
 * Runs the game world's simulation on its own thread as a fixed-step loop. The thread first takes
 * ownership of the world's pools and initializes the world. Each outer pass turns the wall-clock
 * time since the previous pass into a number of TIME_STEP steps. Each step handles resets and
 * player sync, then advances players, enemies, projectiles, structures and round logic, and
 * records a snapshot. The pass then sleeps for what is left of half a step. The loop state lives
 * in a WorldClock shared with WorldClockThread. WorldUpdater.stopAndWait stops the loop through
 * the volatile running flag and waits on finished.
 */
package com.zenvorix.valhalla.world.update2;

import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.LastManStandingGame;
import com.zenvorix.valhalla.game.gameround.LastManStandingRound;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.GameSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.combat.ObjectRegistry;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.spawn.SpawnManager;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;
import com.zenvorix.valhalla.world.update.DelayedSoundThread;
import com.zenvorix.valhalla.world.update.GameWorld;
import com.zenvorix.valhalla.world.update.RoundController;
import com.zenvorix.valhalla.world.update.TimedEventUpdater;
import com.zenvorix.valhalla.world.update.WorldClock;
import com.zenvorix.valhalla.world.update.WorldClockThread;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.snapshot.SnapshotHistory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpdateThread extends Thread {
    /**
     * Sleep budget per outer pass: half a step in milliseconds, truncated to a long by the cast.
     */
    private static long HALF_TICK_MS = (long) (PhysicsConstants.TIME_STEP * 1000.0f / 2.0f);

    public static final String THREAD_NAME = "e";

    /**
     * Holds the world, the listener, the accumulator, the last timestamp and the largest
     * accumulated time seen.
     */
    private WorldClock context;

    /**
     * Set only as run() exits; WorldUpdater polls it from another thread, so it is volatile to
     * keep the write visible.
     */
    volatile boolean finished = false;
    /**
     * Cleared by WorldUpdater.stopAndWait from another thread; the outer loop checks it once per
     * pass.
     */
    volatile boolean running = true;

    /**
     * Only builds the shared clock context; the world is not touched until run() executes on the
     * new thread.
     */
    public UpdateThread(final GameWorld world, final String name, final UpdateListener updateListener) {
        super(name);
        this.context = new WorldClock(updateListener, world);
    }

    @Override
    public void run() {
        final GameWorld world = this.context.world;
        // Recorded before anything else, because the reset guards below compare the current thread
        // to world.updateThread.
        world.updateThread = this;

        // Marks this thread as owner of each pool listed here before initWorld, which runs on this
        // thread.
        world.commandObjectPool.ownerThread = this;
        world.playerObjectPool.ownerThread = this;
        world.itemPool.ownerThread = this;
        world.projectilePool.ownerThread = this;
        world.vehiclePool.ownerThread = this;
        world.effectPool.ownerThread = this;
        world.triggerPool.ownerThread = this;
        world.serverObjectPool.ownerThread = this;
        world.fighterPool.ownerThread = this;
        world.serverPool.ownerThread = this;
        world.idPool.ownerThread = this;
        world.soundPool.ownerThread = this;
        world.mapPool.ownerThread = this;
        world.objectPool.ownerThread = this;
        world.bulletPool.ownerThread = this;
        world.particlePool.ownerThread = this;
        world.rectanglePool.ownerThread = this;

        world.initWorld();

        while (this.running) {
            // Wall-clock start of the pass, used only to measure work time for the sleep at the
            // end.
            final long currentTimeMillis = System.currentTimeMillis();
            final double nowSeconds = TimeUtils.millis() / 1000.0;
            // Seconds since the previous pass, added to the carried-over remainder.
            final double elapsedSeconds = nowSeconds - this.context.lastTimeSeconds;
            this.context.lastTimeSeconds = nowSeconds;
            this.context.accumulatedTime += elapsedSeconds;
            // tickLength only ever grows here, keeping the largest backlog seen.
            if (this.context.accumulatedTime > this.context.tickLength) {
                this.context.tickLength = this.context.accumulatedTime;
            }
            // fixed-step updates for the time accumulated since the last pass
            while (this.context.accumulatedTime >= PhysicsConstants.TIME_STEP) {
                this.context.accumulatedTime -= PhysicsConstants.TIME_STEP;
                final GameWorld current = this.context.world;
                final float delta = PhysicsConstants.TIME_STEP;
                // The flag is cleared before the reset, so a request is served by exactly one
                // step.
                if (current.resetRequested) {
                    current.resetRequested = false;
                    // Run executes on this thread, so the check holds here; it guards clearObjects
                    // and the round restart against other callers.
                    if (Thread.currentThread() != current.updateThread) {
                        throw new RuntimeException("reset world can only be accessed from main updater!");
                    }
                    current.clearObjects();
                    current.sequence.killAll();
                    current.worldSettings.restartRound();
                    current.idGenerator.addSound(32, current.soundPool);
                }
                RoundController roundController = current.worldSettings;
                // Cleared every step, so the check at the end of the step sees only a finish
                // raised during this step.
                roundController.roundFinished = false;
                boolean resetDone;
                if (roundController.serverGame.getGame().getState() == GameState.RESETTING) {
                    // The countdown drops by delta each step while RESETTING. With 0.03 s left and
                    // 0.02 s steps it goes to 0.01, then to -0.01, and the third step finishes.
                    // The negated comparison also treats NaN as finished.
                    if (!(roundController.resetCountdown > 0.0f)) {
                        roundController.roundFinished = true;
                        resetDone = true;
                    } else {
                        roundController.resetCountdown -= delta;
                        resetDone = false;
                    }
                } else {
                    resetDone = false;
                }
                if (resetDone) {
                    // Re-initializes the world in the same step the countdown runs out, before any
                    // players are synced.
                    current.initWorld();
                }
                current.sequence.applyKillCredits();
                ObjectRegistry playerManager = current.sequence;
                GameSession session = current.game.getGame();
                FighterPool fighterPool = current.fighterPool;
                ObjectPool<Creature> playerObjectPool = current.playerObjectPool;
                ObjectPool<WeaponObject> commandObjectPool = current.commandObjectPool;
                if (playerManager.dirty) {
                    playerManager.syncPlayers(session, fighterPool, playerObjectPool, commandObjectPool, current);
                    // Cleared after syncing so syncPlayers runs once per request.
                    playerManager.dirty = false;
                }
                if (!playerManager.pendingDeaths.isEmpty()) {
                    // Team changes are only processed when some are pending, leaving the players
                    // alone otherwise.
                    playerManager.resetDeadPlayers(session.getPlayers());
                }
                // Commands are handed to the player objects before the update below, so the
                // players act on them within this same step.
                current.commandBuffer.distributeCommands(current.sequence.objects);
                // adventure and zombie survival only run while players are present
                if (current.game.getGame() != null
                        && GameState.RUNNING == current.game.getGame().getState()
                        && (GameMode.ADVENTURE != current.game.getGame().getGameMode()
                                && GameMode.ZOMBIESURVIVAL != current.game.getGame().getGameMode()
                                || !current.sequence.objects.isEmpty())) {
                    // Order matters: players, then enemies, then projectiles, then structures, then
                    // timed events, so each sees the others' state from this step.
                    current.sequence.update(delta, current.worldSettings.getMap(), current.rectanglePool,
                            current.collisionRects, current.itemPool, current.playerObjectPool, current.commandObjectPool,
                            current.serverObjectPool, current.updater, current.network, current.projectilePool,
                            current.triggerPool);
                    current.objectSpawner.update(delta, current.rectanglePool, current.collisionRects, current.network,
                            current.objects, current.idGenerator, current.worldSettings, current.game,
                            current.soundPool, current.triggerPool, current.playerObjectPool, current.commandObjectPool,
                            current.bulletPool, current.particlePool, current.explosionPool, current.objectPool,
                            current.serverObjectPool, current.spriteLibrary.projectileLoader, current.updater);
                    // Receives both the player list and the spawner's actors after both have moved
                    // this step.
                    current.updater.update(current.sequence.objects, current.objectSpawner.actors,
                            current.rectanglePool, current.worldSettings.getMap(), current.collisionRects,
                            current.game.getGame().getGameMode(), current.soundPool, current.vehiclePool,
                            current.serverObjectPool);
                    current.objects.update(delta, current.worldSettings.getMap(), current.collisionRects,
                            current.rectanglePool, current.vehiclePool, current.triggerPool, current.itemPool,
                            current.commandObjectPool, current.playerObjectPool, current.serverPool,
                            current.projectilePool);
                    GameMode mode = current.game.getGame().getGameMode();
                    SpawnManager enemyManager = current.objectSpawner;
                    WorldObjects structures = current.objects;
                    RoundController settings = current.worldSettings;
                    AiFighterPool objectPool = current.objectPool;
                    ObjectPool<GroundActor> bulletPool = current.bulletPool;
                    ObjectPool<WanderActor> particlePool = current.particlePool;
                    ObjectPool<LinkedActor> markerPool = current.explosionPool;
                    PoolHolder workPool = current.pools;
                    // The timer updater takes a double, so the float step is widened once here.
                    double step = delta;
                    // WorldObject events run before the wave update; enemy events run after it.
                    TimedEventUpdater.updateTimers(step, structures, settings, objectPool, bulletPool, particlePool,
                            markerPool, workPool, structures.timedRemovals.iterator());
                    // In zombie survival, the wave spawner advances between the two timer passes
                    // and its cycle is copied to the round as the current wave. The cast relies on
                    // that mode always using a ZombieSurvivalGameRound.
                    if (mode == GameMode.ZOMBIESURVIVAL) {
                        ZombieSurvivalGameRound round = (ZombieSurvivalGameRound) settings.getRound().getGameRound();
                        enemyManager.spawner.update(delta, structures, settings, objectPool, bulletPool,
                                particlePool, markerPool, workPool);
                        round.setWave(enemyManager.spawner.cycle);
                    }
                    // Second timer pass over the enemy respawn queue, after the wave update.
                    TimedEventUpdater.updateTimers(step, structures, settings, objectPool, bulletPool, particlePool,
                            markerPool, workPool, enemyManager.respawnQueue.iterator());
                    RoundController rounds = current.worldSettings;
                    LinkedList<Player2> players = current.sequence.objects;
                    // The outer condition required RUNNING, so this throws only if the updates
                    // above changed the state.
                    if (rounds.serverGame.getGame().getState() != GameState.RUNNING) {
                        throw new IllegalStateException("dont update game when not running");
                    }
                    // A full game over wins over a round end. In last man standing, isGameOver2
                    // ends only the current round, and the cast relies on that mode's game being a
                    // LastManStandingGame.
                    if (rounds.serverGame.getGame().isGameOver(players)) {
                        rounds.finishGame();
                    } else if (rounds.serverGame.getGame().getGameMode() == GameMode.LASTMANSTANDING
                            && ((LastManStandingGame) rounds.serverGame.getGame()).isGameOver2(players)) {
                        rounds.finishRound(players);
                    }
                    // Runs even when the game or round was just finished above.
                    rounds.serverGame.getGame().updateRound(step);
                    // Flushed last, after the round logic has produced this step's updates.
                    current.updateQueue.flushUpdates(current.game);
                } else if (current.game.getGame().getState() == GameState.ROUNDINTERMISSION) {
                    // Only last man standing has intermission handling; any other mode reaching
                    // this state throws.
                    if (current.game.getGame().getGameMode() != GameMode.LASTMANSTANDING) {
                        throw new IllegalStateException("intermission handling not implemented for game mode");
                    }
                    LastManStandingRound round = (LastManStandingRound) current.game.getGame().getGameRound();
                    // Intermission time grows by one step per step until the round reports it has
                    // been long enough.
                    round.setTimeSpentInIntermission(round.getTimeSpentInIntermission() + delta);
                    if (round.enoughTimeHasBeenSpentInIntermission()) {
                        if (Thread.currentThread() != current.updateThread) {
                            throw new RuntimeException("reset world can only be accessed from main updater!");
                        }
                        // Same cleanup as a reset request, but it calls resetRound instead of
                        // restartRound. Two sounds are queued, and a DelayedSoundThread is started
                        // on the world.
                        current.clearObjects();
                        current.worldSettings.resetRound();
                        current.idGenerator.addSound(58, current.soundPool);
                        current.idGenerator.addSound(9003, current.soundPool);
                        new DelayedSoundThread(current).start();
                    }
                }
                // Runs in every state of zombie survival, so the live enemy count stays current
                // even outside RUNNING.
                if (current.game.getGame().getGameMode() == GameMode.ZOMBIESURVIVAL) {
                    ((ZombieSurvivalGameRound) current.game.getGame().getGameRound())
                            .setLiveEnemies(current.objectSpawner.countAlive());
                }
                SnapshotHistory history = current.renderer;
                LinkedList<Player2> snapshotPlayers = current.sequence.objects;
                List<PlayerCharacter> enemies = current.objectSpawner.actors;
                Map<Integer, WorldObject> structureMap = current.objects.objectsById;
                // Projectiles are copied through serverObjectPool, which a later snapshot release
                // also receives.
                Map<Integer, Map<Integer, Projectile>> tiles = current.updater.snapshot(current.serverObjectPool);
                // Read before elapsedTime is advanced at the end of the step, so the snapshot
                // carries the time at the start of this step.
                float time = current.elapsedTime;
                HashMap<Integer, Integer> scores = current.commandBuffer.lastAckedCommands;
                Map<Integer, Integer> tileChanges = current.updater.countsByType;
                List<SoundWithPosition> sounds = current.idGenerator.sounds;
                HashMap<Integer, Integer> soundIds = current.idGenerator.soundAges;
                Map<Integer, Integer> counts = current.worldState.playerCheckpoints;
                ObjectPool<Projectile> serverObjectPool = current.serverObjectPool;
                ObjectPool<Map<Integer, Projectile>> mapPool = current.mapPool;
                ObjectPool<SoundWithPosition> soundPool = current.soundPool;
                ObjectPool<Creature> playerObjects = current.playerObjectPool;
                ObjectPool<Explosion> vehiclePool = current.vehiclePool;
                ObjectPool<Coin> itemPool = current.itemPool;
                ObjectPool<ServerObject> serverPool = current.serverPool;
                ObjectPool<FloatingText> triggerPool = current.triggerPool;
                ObjectPool<Icon> effectPool = current.effectPool;
                ObjectPool<WeaponObject> commandObjects = current.commandObjectPool;
                GameSnapshotPool idPool = current.idPool;
                FighterPool factory = current.fighterPool;
                ObjectPool<Collectible> projectilePool = current.projectilePool;
                AiFighterPool sharedPool = current.objectPool;
                ObjectPool<GroundActor> bullets = current.bulletPool;
                ObjectPool<WanderActor> particles = current.particlePool;
                ObjectPool<LinkedActor> markers = current.explosionPool;
                // keep at most ten snapshots, releasing the oldest back to the pools
                synchronized (history.snapshots) {
                    // The list is locked so the add and the trim happen as one step for any code
                    // synchronizing on it. On the eleventh add the size is 11, so the oldest entry
                    // at index 0 is removed and freed, leaving 10. The removed snapshot goes back
                    // through the same pools it was built from, plus the actor pools.
                    history.snapshots.add(SnapshotHistory.createSnapshot(snapshotPlayers, enemies, structureMap, tiles,
                            time, scores, tileChanges, sounds, soundIds, counts, serverObjectPool, mapPool, soundPool,
                            playerObjects, vehiclePool, itemPool, serverPool, triggerPool, effectPool, commandObjects,
                            idPool, factory, projectilePool, sharedPool));
                    if (history.snapshots.size() > 10) {
                        idPool.freeGameSnapshot(history.snapshots.remove(0), factory, sharedPool, serverObjectPool, mapPool,
                                soundPool, playerObjects, vehiclePool, itemPool, serverPool, triggerPool, effectPool,
                                commandObjects, projectilePool, bullets, particles, markers);
                    }
                }
                // Expired sounds are dropped only after the snapshot has captured this step's
                // sound list.
                current.idGenerator.removeExpiredSounds(current.soundPool);
                // The pending targets and the last-seen cooldowns are cleared only in a step where
                // the round finished.
                if (current.worldSettings.roundFinished) {
                    TargetManager targetManager = current.connectionHolder.getConnection();
                    // Both the pending queue and the handler buffer are cleared under the lock on
                    // connection.targets.
                    synchronized (targetManager.targets) {
                        targetManager.targets.clear();
                        targetManager.state.cooldowns.lastSeen.clear();
                    }
                }
                // Advancing the time last keeps every update and the snapshot of this step on the
                // same time value.
                this.context.world.elapsedTime = this.context.world.getSimulationTime() + PhysicsConstants.TIME_STEP;
            }
            // Checked once per outer pass, not per step; it hands the shared clock context to a
            // new WorldClockThread.
            if (this.context.world.getSimulationTime() > 10000.0f) {
                new WorldClockThread(this.context).start();
            }
            final long workMillis = System.currentTimeMillis() - currentTimeMillis;
            // If a pass took 3 ms and the budget is 8 ms, the thread sleeps 5 ms; if the work took
            // 8 ms or more, it does not sleep at all.
            final long sleepMillis = UpdateThread.HALF_TICK_MS - workMillis;
            if (sleepMillis > 0L) {
                try {
                    Thread.sleep(sleepMillis);
                }
                catch (InterruptedException ex) {
                    // An interrupt is only printed; the running flag remains the loop's only exit.
                    ex.printStackTrace();
                }
            }

        }

        // Signals stopAndWait that the loop has exited and the world can be cleaned up.
        this.finished = true;
    }
}
