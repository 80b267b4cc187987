/*
 * Builds and resets the simulation for one match. The constructor first creates a pool for each
 * pooled type, then builds the collaborators in dependency order, each receiving ones made before
 * it: sequencer and round controller, then the checkpoint and score trackers, spawning, world
 * objects, event handling, the object registry, damage, the object manager and the collision
 * updater. The event handler and the registry refer to each other, so the registry is handed to
 * the handler after both exist. initWorld, callable only on updateThread, fills the world from the
 * current map config and marks the game RUNNING. clearObjects returns every player and world
 * object to its pool and empties the lookup tables.
 */
package com.zenvorix.valhalla.world.update;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zenvorix.valhalla.WorldObjectPools;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.network.server.CommandBufferHolder;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.GameSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.CollisionUpdater;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.unit.ConnectionHolder;
import com.zenvorix.valhalla.world.combat.DamageApplier;
import com.zenvorix.valhalla.world.combat.ObjectRegistry;
import com.zenvorix.valhalla.world.combat.Syncable;
import com.zenvorix.valhalla.world.events.effects.ScoreTracker;
import com.zenvorix.valhalla.world.snapshot.SnapshotHistory;
import com.zenvorix.valhalla.world.spawn.SpawnManager;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

import java.util.HashMap;
import java.util.Map;

/**
 * World root for one match. It owns every object pool and wires the spawn, event, combat and
 * collision parts together. getSimulationTime reports elapsedTime, and sync hands the current
 * player list to the collision updater.
 */
public class GameWorld implements SpeedProvider, Syncable {
    private static final String TAG = "i";
    /**
     * Shared sound sequencer. initWorld and DelayedSoundThread add sounds through it with
     * soundPool, and it is also passed to the checkpoint tracker, event handler, registry and
     * object manager.
     */
    public final SoundSequencer idGenerator;
    public final ConnectionHolder connectionHolder;
    public final SpawnManager objectSpawner;
    /**
     * Holds the world's non-player objects by sprite id; clearObjects empties its tables directly.
     */
    public final WorldObjects objects;
    public final CollisionUpdater updater;
    public final SnapshotHistory renderer;
    public final SpriteLibrary spriteLibrary;
    /**
     * Its objects list holds the match's Player2 fighters: clearObjects frees them to fighterPool,
     * and sync passes them to updater.
     */
    public final ObjectRegistry sequence;
    private final DamageApplier messageDispatcher;
    public final GameObjectManager network;
    public CommandBuffer commandBuffer;
    public PendingUpdateQueue updateQueue;
    public RoundController worldSettings;
    public boolean paused;
    public boolean running;
    public boolean resetRequested;
    public GameProvider game;
    public Array<Rectangle> collisionRects;
    /**
     * Not advanced in this class; whatever drives the update loop must add to it.
     * getSimulationTime returns it.
     */
    public float elapsedTime = 0;
    /**
     * Null after construction, and initWorld throws unless it runs on this thread, so it must be
     * set first.
     */
    public Thread updateThread;
    public CheckpointTracker worldState;
    /**
     * Pool names here do not follow their element types (vehiclePool holds Explosion,
     * serverObjectPool holds Projectile); go by the type parameter.
     */
    public ObjectPool<WeaponObject> commandObjectPool;
    public ObjectPool<Creature> playerObjectPool;
    public ObjectPool<Coin> itemPool;
    public ObjectPool<Collectible> projectilePool;
    public ObjectPool<Explosion> vehiclePool;
    public ObjectPool<Icon> effectPool;
    public ObjectPool<FloatingText> triggerPool;
    public ObjectPool<Projectile> serverObjectPool;
    public FighterPool fighterPool;
    public ObjectPool<ServerObject> serverPool;
    public GameSnapshotPool idPool;
    public ObjectPool<SoundWithPosition> soundPool;
    public ObjectPool<Map<Integer, Projectile>> mapPool;
    public AiFighterPool objectPool;
    public ObjectPool<GroundActor> bulletPool;
    public ObjectPool<WanderActor> particlePool;
    public ObjectPool<LinkedActor> explosionPool;
    public PoolHolder pools;
    public ObjectPool<Rectangle> rectanglePool;
    /**
     * The same ScoreTracker is shared by SpawnManager and GameObjectManager.
     */
    private final ScoreTracker collisionMap;
    private GameEventHandler eventQueue;
    private TimedEventUpdater timedEvents;

    public GameWorld(CommandBufferHolder commandBufferHolder, GameProvider game, ConnectionHolder connectionHolder,
            SpriteLibrary spriteLibrary) {
        this.game = game;
        this.spriteLibrary = spriteLibrary;
        commandObjectPool = new ObjectPool<WeaponObject>(WeaponObject.class) {
            @Override
            public final WeaponObject newObject() {
                return new WeaponObject();
            }
        };
        playerObjectPool = new ObjectPool<Creature>(Creature.class) {
            @Override
            public final Creature newObject() {
                return new Creature();
            }
        };
        itemPool = new ObjectPool<Coin>(Coin.class) {
            @Override
            public final Coin newObject() {
                return new Coin();
            }
        };
        projectilePool = new ObjectPool<Collectible>(Collectible.class) {
            @Override
            public final Collectible newObject() {
                return new Collectible();
            }
        };
        vehiclePool = new ObjectPool<Explosion>(Explosion.class) {
            @Override
            public final Explosion newObject() {
                return new Explosion();
            }
        };
        effectPool = new ObjectPool<Icon>(Icon.class) {
            @Override
            public final Icon newObject() {
                return new Icon();
            }
        };
        triggerPool = new ObjectPool<FloatingText>(FloatingText.class) {
            @Override
            public final FloatingText newObject() {
                return new FloatingText();
            }
        };
        serverObjectPool = new ObjectPool<Projectile>(Projectile.class) {
            @Override
            public final Projectile newObject() {
                return new Projectile();
            }
        };
        // Yields Player2 fighters. clearObjects returns them with freeFighter, which also takes
        // the creature and weapon pools.
        fighterPool = new FighterPool() {
            @Override
            public final Player2 newObject() {
                return new Player2();
            }
        };
        serverPool = new ObjectPool<ServerObject>(ServerObject.class) {
            @Override
            public final ServerObject newObject() {
                return new ServerObject();
            }
        };
        idPool = new GameSnapshotPool() {
            @Override
            public final GameSnapshot newObject() {
                return new GameSnapshot();
            }
        };
        soundPool = new ObjectPool<SoundWithPosition>(SoundWithPosition.class) {
            @Override
            public final SoundWithPosition newObject() {
                return new SoundWithPosition();
            }
        };
        // This uses a raw type because Java has no class literal for Map<Integer, Projectile>.
        // Each pooled entry is a fresh empty HashMap.
        mapPool = new ObjectPool(Map.class) {
            @Override
            public final Map<Integer, Projectile> newObject() {
                return new HashMap<>();
            }
        };
        objectPool = new AiFighterPool() {
            @Override
            public final PlayerCharacter newObject() {
                return new PlayerCharacter();
            }
        };
        bulletPool = new ObjectPool<GroundActor>(GroundActor.class) {
            @Override
            public final GroundActor newObject() {
                return new GroundActor();
            }
        };
        particlePool = new ObjectPool<WanderActor>(WanderActor.class) {
            @Override
            public final WanderActor newObject() {
                return new WanderActor();
            }
        };
        explosionPool = new ObjectPool<LinkedActor>(LinkedActor.class) {
            @Override
            public final LinkedActor newObject() {
                return new LinkedActor();
            }
        };
        // Built after its five pools exist. SpawnManager and WorldObjects.addObjects both receive
        // this same holder, and spawn factories draw through it.
        pools = new PoolHolder(serverPool, commandObjectPool, playerObjectPool, itemPool, projectilePool);
        rectanglePool = new ObjectPool<Rectangle>(Rectangle.class) {
            @Override
            public final Rectangle newObject() {
                return new Rectangle();
            }
        };
        timedEvents = new TimedEventUpdater();
        commandBuffer = new CommandBuffer(commandBufferHolder);
        updateQueue = new PendingUpdateQueue();
        // RoundController must come before CheckpointTracker and ScoreTracker, which take it.
        // soundPool and idGenerator must also exist before the checkpoint tracker.
        worldSettings = new RoundController(game);
        idGenerator = new SoundSequencer();
        worldState = new CheckpointTracker(worldSettings, soundPool, idGenerator);
        this.connectionHolder = connectionHolder;
        paused = false;
        collisionRects = new Array<>();
        collisionMap = new ScoreTracker(worldSettings, game);
        objectSpawner = new SpawnManager(collisionMap, pools);
        // DamageTracker receives this partly built world. Fields assigned later in the
        // constructor, such as network and updater, are still null while it is being constructed.
        objects = new WorldObjects(new DamageTracker(this), objectSpawner);
        // The handler needs the registry and the registry needs the handler, so the handler is
        // built first and the registry is assigned to it right after.
        eventQueue = new GameEventHandler(soundPool, playerObjectPool, commandObjectPool, objects, idGenerator,
                worldSettings, worldState);
        sequence = new ObjectRegistry(this, worldSettings, game, objects, idGenerator, eventQueue, objectSpawner,
                soundPool, worldState);
        eventQueue.objectRegistry = sequence;
        // Damage applier, object manager and collision updater must stay in this order, since each
        // takes the one before it.
        messageDispatcher = new DamageApplier(game, sequence, objectSpawner);
        network = new GameObjectManager(objects, messageDispatcher, this, idGenerator, collisionMap);
        updater = new CollisionUpdater(network);
        renderer = new SnapshotHistory();
    }

    public final void clearObjects() {
        // Each fighter is freed together with the creature and weapon pools. The list is cleared
        // only after the loop, because the loop walks it.
        for (Player2 player : sequence.objects) {
            fighterPool.freeFighter(player, playerObjectPool, commandObjectPool);
        }
        sequence.objects.clear();

        worldState.playerCheckpoints.clear();
        // Hands serverObjectPool to the collision updater so its projectiles can be returned
        // there.
        updater.clear(serverObjectPool);
        // Objects are freed while still in the map, and the map is cleared only afterwards.
        for (WorldObject object : objects.objectsById.values()) {
            WorldObjectPools.freeObject(object, vehiclePool, triggerPool, effectPool, itemPool, commandObjectPool,
                    playerObjectPool, serverPool, projectilePool);
        }
        // Per-player damage records are dropped as well, so none survive the reset.
        objects.objectRemover.damageByPlayer.clear();
        WorldObjects worldObjects = objects;
        // Pending respawn entries and factory links are emptied too, so nothing is re-added into
        // the cleared world.
        worldObjects.timedRemovals.clear();
        worldObjects.activeEffects.clear();
        worldObjects.objectsById.clear();
        worldObjects.serverObjectsById.clear();
    }

    public final void initWorld() {
        // Rejects any other thread, including every caller while updateThread is still null.
        if (Thread.currentThread() != updateThread) {
            throw new RuntimeException("reset world can only be accessed from main updater!");
        }

        // Everything below reads the map config, so a missing config fails here before any state
        // changes.
        if (game.getGame().getMapConfig() == null) {
            throw new IllegalStateException("map cannot be null now");
        } else {
            // Players are synced first and the spawner is reset before map objects are added, so
            // addObjects sees a fresh SpawnManager. The state becomes RUNNING only after the world
            // is populated.
            sequence.syncPlayers(game.getGame(), fighterPool, playerObjectPool, commandObjectPool, this);
            objectSpawner.reset(objectPool, playerObjectPool, commandObjectPool, bulletPool, particlePool,
                    explosionPool);
            objects.addObjects(game.getGame().getMapConfig(), worldSettings, game.getGame().getGameMode(), objectPool, bulletPool,
                    particlePool, explosionPool, pools);
            game.getGame().setState(GameState.RUNNING);
            // Queues a fixed sound id once the match is running.
            idGenerator.addSound(58, soundPool);

            // Final pass over the registry's objects, using the map held by worldSettings.
            sequence.processObjects(playerObjectPool, commandObjectPool, worldSettings.getMap());
        }
    }

    @Override
    public final float getSimulationTime() {
        return elapsedTime;
    }

    /**
     * Gives each player a projectile map and drops those of players who left; clearObjects empties
     * them all through updater.clear instead.
     */
    @Override
    public final void sync() {
        updater.refreshTypes(sequence.objects);
    }
}
