package com.zenvorix.valhalla.world.update2;

import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.LastManStandingGame;
import com.zenvorix.valhalla.game.gameround.LastManStandingRound;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.SharedPool;
import com.zenvorix.valhalla.pool.SnapshotPool;
import com.zenvorix.valhalla.pool.SpawnFactory;
import com.zenvorix.valhalla.pool.WorkPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.objects.Effect;
import com.zenvorix.valhalla.world.objects.Item;
import com.zenvorix.valhalla.world.objects.Player;
import com.zenvorix.valhalla.world.objects.PlayerObject;
import com.zenvorix.valhalla.world.objects.Projectile;
import com.zenvorix.valhalla.world.objects.Structure;
import com.zenvorix.valhalla.world.objects.Trigger;
import com.zenvorix.valhalla.world.objects.Vehicle;
import com.zenvorix.valhalla.world.objects.command.CommandObject;
import com.zenvorix.valhalla.world.objects.enemy.Enemy;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.tile.Tile;
import com.zenvorix.valhalla.world.update.GameWorld;
import com.zenvorix.valhalla.world.update.RoundController;
import com.zenvorix.valhalla.world.update.StructureManager;
import com.zenvorix.valhalla.world.update.TimedEventUpdater;
import com.zenvorix.valhalla.world.update.WorldClock;
import com.zenvorix.valhalla.world.update.WorldClockResetThread;
import com.zenvorix.valhalla.world.update.WorldResetThread;
import com.zenvorix.valhalla.world.update.enemy.EnemyManager;
import com.zenvorix.valhalla.world.update.enemy.effects.Bullet;
import com.zenvorix.valhalla.world.update.enemy.effects.Marker;
import com.zenvorix.valhalla.world.update.enemy.effects.Particle;
import com.zenvorix.valhalla.world.update.player.PlayerManager;
import com.zenvorix.valhalla.world.snapshot.SnapshotHistory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UpdateThread extends Thread {
    /**
     * Half of one fixed step in milliseconds, computed once; a 0.02 s step gives 10 ms.
     */
    private static long HALF_TICK_MS = (long) (PhysicsConstants.gravity * 1000.0f / 2.0f);

    public static final String THREAD_NAME = "e";

    private WorldClock context;

    boolean finished = false;
    boolean running;

    public UpdateThread(final GameWorld world, final String name, final UpdateListener updateListener) {
        super(name);
        // The clock owns the world, the accumulated time and the tick length for this thread.
        this.context = new WorldClock(updateListener, world);
    }

    @Override
    public void run() {
        this.running = true;

        final GameWorld world = this.context.world;
        // Must be set before the loop: the reset paths below throw unless the running thread
        // equals current.updateThread.
        world.updateThread = this;

        // Every pool is bound to this thread before initWorld and the first step run.
        world.commandObjectPool.ownerThread = this;
        world.playerObjectPool.ownerThread = this;
        world.itemPool.ownerThread = this;
        world.projectilePool.ownerThread = this;
        world.vehiclePool.ownerThread = this;
        world.effectPool.ownerThread = this;
        world.triggerPool.ownerThread = this;
        world.serverObjectPool.ownerThread = this;
        world.spawnFactory.ownerThread = this;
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
            final long currentTimeMillis = System.currentTimeMillis();
            final double n = TimeUtils.millis() / 1000.0;
            final double n2 = n - this.context.lastTimeSeconds;
            this.context.lastTimeSeconds = n;
            // Fixed-step accumulator: with a 0.02 s step and 0.05 s elapsed, two steps run and
            // 0.01 s carries over.
            this.context.accumulatedTime += n2;
            // tickLength only grows, keeping the largest backlog seen.
            if (this.context.accumulatedTime > this.context.tickLength) {
                this.context.tickLength = this.context.accumulatedTime;
            }
            // fixed-step updates for the time accumulated since the last pass
            while (this.context.accumulatedTime >= PhysicsConstants.gravity) {
                this.context.accumulatedTime -= PhysicsConstants.gravity;
                final GameWorld current = this.context.world;
                final float delta = PhysicsConstants.gravity;
                if (current.resetRequested) {
                    // Cleared first so one request triggers exactly one reset.
                    current.resetRequested = false;
                    if (Thread.currentThread() != current.updateThread) {
                        throw new RuntimeException("reset world can only be accessed from main updater!");
                    }
                    current.clearObjects();
                    current.playerManager.reset();
                    current.worldSettings.restartRound();
                    current.soundManager.playSound(32, current.soundPool);
                }
                RoundController roundController = current.worldSettings;
                // Cleared every step; it is true only in the step where the reset timer runs out.
                roundController.resetComplete = false;
                boolean resetDone;
                if (roundController.gameProvider.getSession().getState() == GameState.RESETTING) {
                    // Written as not-greater-than-zero, so a timer at or below zero completes the
                    // reset.
                    if (!(roundController.resetTimer > 0.0f)) {
                        roundController.resetComplete = true;
                        resetDone = true;
                    } else {
                        roundController.resetTimer -= delta;
                        resetDone = false;
                    }
                } else {
                    resetDone = false;
                }
                if (resetDone) {
                    // The world is rebuilt in the same step the reset completes, before players
                    // are handled.
                    current.initWorld();
                }
                current.playerManager.beginTick();
                PlayerManager playerManager = current.playerManager;
                GameSession session = current.gameProvider.getSession();
                SpawnFactory spawnFactory = current.spawnFactory;
                ObjectPool<PlayerObject> playerObjectPool = current.playerObjectPool;
                ObjectPool<CommandObject> commandObjectPool = current.commandObjectPool;
                if (playerManager.spawnPending) {
                    playerManager.spawnPlayers(session, spawnFactory, playerObjectPool, commandObjectPool, current);
                    // Cleared after spawning so spawnPlayers runs once per request.
                    playerManager.spawnPending = false;
                }
                if (!playerManager.pendingPlayers.isEmpty()) {
                    // Joins are only processed when players are waiting, leaving the session queue
                    // alone otherwise.
                    playerManager.processJoins(session.getJoinQueue());
                }
                current.scoreTracker.update(current.playerManager.players);
                // adventure and zombie survival only run while players are present
                if (current.gameProvider.getSession() != null
                        && GameState.RUNNING == current.gameProvider.getSession().getState()
                        && (GameMode.ADVENTURE != current.gameProvider.getSession().getMode()
                                && GameMode.ZOMBIESURVIVAL != current.gameProvider.getSession().getMode()
                                || !current.playerManager.players.isEmpty())) {
                    // Order matters: players, then enemies, then tiles, then structures, then
                    // timed events, so each sees the others' state from this step.
                    current.playerManager.update(delta, current.worldSettings.getRoundInfo(), current.rectanglePool,
                            current.worldMap, current.itemPool, current.playerObjectPool, current.commandObjectPool,
                            current.serverObjectPool, current.tileManager, current.physics, current.projectilePool,
                            current.triggerPool);
                    current.enemyManager.update(delta, current.rectanglePool, current.worldMap, current.physics,
                            current.structures, current.soundManager, current.worldSettings, current.gameProvider,
                            current.soundPool, current.triggerPool, current.playerObjectPool, current.commandObjectPool,
                            current.bulletPool, current.particlePool, current.markerPool, current.objectPool,
                            current.serverObjectPool, current.level.pathGraph, current.tileManager);
                    current.tileManager.update(current.playerManager.players, current.enemyManager.enemies,
                            current.rectanglePool, current.worldSettings.getRoundInfo(), current.worldMap,
                            current.gameProvider.getSession().getMode(), current.soundPool, current.vehiclePool,
                            current.serverObjectPool);
                    current.structures.update(delta, current.worldSettings.getRoundInfo(), current.worldMap,
                            current.rectanglePool, current.vehiclePool, current.triggerPool, current.itemPool,
                            current.commandObjectPool, current.playerObjectPool, current.serverPool,
                            current.projectilePool);
                    GameMode mode = current.gameProvider.getSession().getMode();
                    EnemyManager enemyManager = current.enemyManager;
                    StructureManager structures = current.structures;
                    RoundController settings = current.worldSettings;
                    SharedPool objectPool = current.objectPool;
                    ObjectPool<Bullet> bulletPool = current.bulletPool;
                    ObjectPool<Particle> particlePool = current.particlePool;
                    ObjectPool<Marker> markerPool = current.markerPool;
                    WorkPool workPool = current.workPool;
                    double step = delta;
                    // Structure events run before the wave update; enemy events run after it.
                    TimedEventUpdater.update(step, structures, settings, objectPool, bulletPool, particlePool,
                            markerPool, workPool, structures.timedEvents.iterator());
                    if (mode == GameMode.ZOMBIESURVIVAL) {
                        ZombieSurvivalGameRound round = (ZombieSurvivalGameRound) settings.getSession().getRound();
                        enemyManager.waveManager.update(delta, structures, settings, objectPool, bulletPool,
                                particlePool, markerPool, workPool);
                        // Copies the wave number into the round after the wave manager has
                        // advanced it.
                        round.setWave(enemyManager.waveManager.wave);
                    }
                    TimedEventUpdater.update(step, structures, settings, objectPool, bulletPool, particlePool,
                            markerPool, workPool, enemyManager.timedEvents.iterator());
                    RoundController rounds = current.worldSettings;
                    LinkedList<Player> players = current.playerManager.players;
                    // The updates above can change the session state; the end-of-round checks are
                    // only valid while still RUNNING.
                    if (rounds.gameProvider.getSession().getState() != GameState.RUNNING) {
                        throw new IllegalStateException("dont update game when not running");
                    }
                    // Game over is checked first, so it takes precedence over a last-man-standing
                    // round end.
                    if (rounds.gameProvider.getSession().isGameOver(players)) {
                        rounds.endGame();
                    } else if (rounds.gameProvider.getSession().getMode() == GameMode.LASTMANSTANDING
                            && ((LastManStandingGame) rounds.gameProvider.getSession()).isRoundOver(players)) {
                        rounds.endRound(players);
                    }
                    rounds.gameProvider.getSession().update(step);
                    current.statsTracker.update(current.gameProvider);
                } else if (current.gameProvider.getSession().getState() == GameState.ROUNDINTERMISSION) {
                    if (current.gameProvider.getSession().getMode() != GameMode.LASTMANSTANDING) {
                        // Only last-man-standing has an intermission; any other mode here throws.
                        throw new IllegalStateException("intermission handling not implemented for game mode");
                    }
                    LastManStandingRound round = (LastManStandingRound) current.gameProvider.getSession().getRound();
                    // Intermission time advances by one fixed step per step, not by wall-clock
                    // time.
                    round.setTimeSpentInIntermission(round.getTimeSpentInIntermission() + delta);
                    if (round.enoughTimeHasBeenSpentInIntermission()) {
                        if (Thread.currentThread() != current.updateThread) {
                            throw new RuntimeException("reset world can only be accessed from main updater!");
                        }
                        // Objects are cleared and the round advanced before the reset thread is
                        // started.
                        current.clearObjects();
                        current.worldSettings.nextRound();
                        current.soundManager.playSound(58, current.soundPool);
                        current.soundManager.playSound(9003, current.soundPool);
                        new WorldResetThread(current).start();
                    }
                }
                // Runs in every state, so the live enemy count stays current even outside RUNNING.
                if (current.gameProvider.getSession().getMode() == GameMode.ZOMBIESURVIVAL) {
                    ((ZombieSurvivalGameRound) current.gameProvider.getSession().getRound())
                            .setLiveEnemies(current.enemyManager.getLiveEnemyCount());
                }
                SnapshotHistory history = current.snapshotHistory;
                LinkedList<Player> snapshotPlayers = current.playerManager.players;
                List<Enemy> enemies = current.enemyManager.enemies;
                Map<Integer, Structure> structureMap = current.structures.byId;
                // Tiles are fetched through serverObjectPool, which a later snapshot release also
                // receives.
                Map<Integer, Map<Integer, Tile>> tiles = current.tileManager.getTileSnapshot(current.serverObjectPool);
                float time = current.time;
                HashMap<Integer, Integer> scores = current.scoreTracker.scores;
                Map<Integer, Integer> tileChanges = current.tileManager.tileChanges;
                List<SoundWithPosition> sounds = current.soundManager.sounds;
                HashMap<Integer, Integer> soundIds = current.soundManager.soundIds;
                Map<Integer, Integer> counts = current.eventCounter.counts;
                ObjectPool<Tile> serverObjectPool = current.serverObjectPool;
                ObjectPool<Map<Integer, Tile>> mapPool = current.mapPool;
                ObjectPool<SoundWithPosition> soundPool = current.soundPool;
                ObjectPool<PlayerObject> playerObjects = current.playerObjectPool;
                ObjectPool<Vehicle> vehiclePool = current.vehiclePool;
                ObjectPool<Item> itemPool = current.itemPool;
                ObjectPool<ServerObject> serverPool = current.serverPool;
                ObjectPool<Trigger> triggerPool = current.triggerPool;
                ObjectPool<Effect> effectPool = current.effectPool;
                ObjectPool<CommandObject> commandObjects = current.commandObjectPool;
                SnapshotPool idPool = current.idPool;
                SpawnFactory factory = current.spawnFactory;
                ObjectPool<Projectile> projectilePool = current.projectilePool;
                SharedPool sharedPool = current.objectPool;
                ObjectPool<Bullet> bullets = current.bulletPool;
                ObjectPool<Particle> particles = current.particlePool;
                ObjectPool<Marker> markers = current.markerPool;
                // keep at most ten snapshots, releasing the oldest back to the pools
                synchronized (history.snapshots) {
                    history.snapshots.add(SnapshotHistory.createSnapshot(snapshotPlayers, enemies, structureMap, tiles,
                            time, scores, tileChanges, sounds, soundIds, counts, serverObjectPool, mapPool, soundPool,
                            playerObjects, vehiclePool, itemPool, serverPool, triggerPool, effectPool, commandObjects,
                            idPool, factory, projectilePool, sharedPool));
                    // One snapshot is added and at most one removed per step, so the size never
                    // exceeds ten after this check.
                    if (history.snapshots.size() > 10) {
                        idPool.release(history.snapshots.remove(0), factory, sharedPool, serverObjectPool, mapPool,
                                soundPool, playerObjects, vehiclePool, itemPool, serverPool, triggerPool, effectPool,
                                commandObjects, projectilePool, bullets, particles, markers);
                    }
                }
                // Flushed only after createSnapshot has received this step's sounds.
                current.soundManager.flush(current.soundPool);
                if (current.worldSettings.resetComplete) {
                    TargetManager connection = current.connectionHolder.getConnection();
                    // Both the pending queue and the handler buffer are cleared under the lock on
                    // connection.pending.
                    synchronized (connection.pending) {
                        connection.pending.clear();
                        connection.handler.buffer.entries.clear();
                    }
                }
                this.context.world.time = this.context.world.getSpeed() + PhysicsConstants.gravity;
            }
            // Checked once per outer pass, after all steps have run.
            if (this.context.world.getSpeed() > 10000.0f) {
                new WorldClockResetThread(this.context).start();
            }
            // Work time of this pass, including every step it ran.
            final long n3 = System.currentTimeMillis() - currentTimeMillis;
            final long n4 = UpdateThread.HALF_TICK_MS - n3;
            // With a 10 ms target and 3 ms of work the thread sleeps 7 ms; work past the target
            // means no sleep.
            if (n4 > 0L) {
                try {
                    Thread.sleep(n4);
                }
                catch (InterruptedException ex) {
                    // An interrupt only cuts the sleep short; the loop ends only when running is
                    // cleared.
                    ex.printStackTrace();
                }
            }

        }

        // Set after the last pass; stopAndWait polls this before clearing the world.
        this.finished = true;
    }
}
