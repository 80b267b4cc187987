package com.zenvorix.valhalla.world.client;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.sprites.ProjectileLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.network.networkentitymodels.conversion.fromnetwork.WorldObjectFactory;
import com.zenvorix.valhalla.network.networkentitymodels.models.FighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.InterpolatableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableFighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.network.worldupdate.FighterMissingException;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.GameSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.unit.EmptyCollisionListener;
import com.zenvorix.valhalla.world.collision.CollisionUpdater;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Client side of the game world: it trims confirmed inputs and updates the local fighter from
 * server snapshots, interpolates everyone else between snapshots 0.1 seconds behind the simulation
 * time, and owns the object pools those objects are taken from and returned to.
 */
public class PlayerSession implements ElapsedTimeSource, LocalIdProvider, SpeedProvider
{
    private static final String TAG = "h";
    private final GameProvider gameProvider;

    public float fixedDelay;
    private float renderTime;

    protected float simulationTime = 0f;

    //identifiers
    private Integer localPlayerId;

    private boolean ready = false;

    //round tracking
    private int currentRoundId = -1;

    //thread that owns the object pools
    private Thread thread;

    //interpolation
    private float stepTime;
    private Player2 previousFighter;
    private Player2 currentFighter;

    //object pools
    private ObjectPool<WeaponObject> weaponPool;
    private ObjectPool<Creature> creaturePool;
    private ObjectPool<Coin> coinPool;
    private ObjectPool<Explosion> projectilePool;
    private ObjectPool<Icon> iconPool;
    private ObjectPool<FloatingText> floatingTextPool;
    private ObjectPool<Projectile> clientProjectilePool;
    private FighterPool fighterPool;
    private ObjectPool<ServerObject> serverObjectPool;
    private GameSnapshotPool gameSnapshotPool;
    private ObjectPool<SoundWithPosition> soundPool;
    private ObjectPool<Map<Integer, Projectile>> projectileMapPool;
    private ObjectPool<Rectangle> rectanglePool;

    private SpriteLibrary spriteLibrary;

    private EmptyCollisionListener emptyCollisionListener;

    //collision rectangles
    private Array<Rectangle> collisionRects;

    //client state
    private ClientWorldEmptyListener emptyListener;
    private CollisionUpdater collisionUpdater;
    private GameSnapshotHolder snapshotHolder;
    public InputCommandBuffer inputCommandBuffer;
    /** Seconds since the local player's race started; the updater thread counts it. */
    public float raceTime;
    public float serverTimeOffset;
    private ClientFighterWorld fighterWorld;
    private final InterpolationState interpolationState;
    private ObjectInterpolator objectInterpolator;
    private ObjectSyncBuffer syncBuffer;

    public PlayerSession(GameProvider gameProvider, SoundManager soundManager, SpriteLibrary spriteLibrary)
    {
        this.gameProvider = gameProvider;

        weaponPool = new ObjectPool<WeaponObject>(WeaponObject.class)
        {
            @Override
            public final WeaponObject newObject()
            {
                return new WeaponObject();
            }
        };

        creaturePool = new ObjectPool<Creature>(Creature.class)
        {
            @Override
            public final Creature newObject()
            {
                return new Creature();
            }
        };

        coinPool = new ObjectPool<Coin>(Coin.class)
        {
            @Override
            public final Coin newObject()
            {
                return new Coin();
            }
        };

        projectilePool = new ObjectPool<Explosion>(Explosion.class)
        {
            @Override
            public final Explosion newObject()
            {
                return new Explosion();
            }
        };

        iconPool = new ObjectPool<Icon>(Icon.class)
        {
            @Override
            public final Icon newObject()
            {
                return new Icon();
            }
        };

        floatingTextPool = new ObjectPool<FloatingText>(FloatingText.class)
        {
            @Override
            public final FloatingText newObject()
            {
                return new FloatingText();
            }
        };

        clientProjectilePool = new ObjectPool<Projectile>(Projectile.class)
        {
            @Override
            public final Projectile newObject()
            {
                return new Projectile();
            }
        };

        fighterPool = new FighterPool()
        {
            @Override
            public final Player2 newObject()
            {
                return new Player2();
            }
        };

        serverObjectPool = new ObjectPool<ServerObject>(ServerObject.class)
        {
            @Override
            public final ServerObject newObject()
            {
                return new ServerObject();
            }
        };

        gameSnapshotPool = new GameSnapshotPool()
        {
            @Override
            public final GameSnapshot newObject()
            {
                return new GameSnapshot();
            }
        };

        soundPool = new ObjectPool<SoundWithPosition>(SoundWithPosition.class)
        {
            @Override
            public final SoundWithPosition newObject()
            {
                return new SoundWithPosition();
            }
        };

        // Map.class is a Class<Map>, not a Class<Map<Integer, Projectile>>, so the raw cast
        // is needed for this to compile; the check is unchecked.
        projectileMapPool = new ObjectPool<Map<Integer, Projectile>>((Class) Map.class)
        {
            @Override
            public final Map<Integer, Projectile> newObject()
            {
                return new HashMap<Integer, Projectile>();
            }
        };

        rectanglePool = new ObjectPool<Rectangle>(Rectangle.class)
        {
            @Override
            public final Rectangle newObject()
            {
                return new Rectangle();
            }
        };


        this.spriteLibrary = spriteLibrary;

        emptyCollisionListener = new EmptyCollisionListener();

        //collision rectangles
        collisionRects = new Array<Rectangle>();

        //client state
        emptyListener = new ClientWorldEmptyListener();
        collisionUpdater = new CollisionUpdater(emptyListener);

        snapshotHolder = new GameSnapshotHolder(this);

        //first we need a way to hold inputs for synchronization later
        inputCommandBuffer = new InputCommandBuffer(this);

        //then we create the fighter world
        fighterWorld = new ClientFighterWorld(this,
                                              inputCommandBuffer,
                                              collisionUpdater,
                                              soundManager);

        // interpolationState is built from fighterWorld and objectInterpolator from
        // interpolationState, so these constructions must stay in this order.
        interpolationState = new InterpolationState(fighterWorld,
                                                    soundManager);

        objectInterpolator = new ObjectInterpolator(this,
                                                    interpolationState);

        syncBuffer = new ObjectSyncBuffer(this);
    }

    /**
     * Assigns the given thread as the owner of all object pools.
     *
     * @param thread the thread to assign the pools to.
     */
    public void setThread(Thread thread)
    {
        // Every pool built in the constructor gets the same owner thread here; a pool added to the
        // constructor has to be added to this list as well.
        this.thread = thread;

        weaponPool.ownerThread = this.thread;
        fighterPool.ownerThread = this.thread;
        creaturePool.ownerThread = this.thread;
        coinPool.ownerThread = this.thread;
        projectilePool.ownerThread = this.thread;
        iconPool.ownerThread = this.thread;
        floatingTextPool.ownerThread = this.thread;
        clientProjectilePool.ownerThread = this.thread;
        serverObjectPool.ownerThread = this.thread;
        gameSnapshotPool.ownerThread = this.thread;
        soundPool.ownerThread = this.thread;
        projectileMapPool.ownerThread = this.thread;
        rectanglePool.ownerThread = this.thread;
    }

    /**
     * Stores the local player's id and registers an empty object map for it
     * in the object registry.
     *
     * @param localId the current player's id
     */
    public void initLocalPlayer(int localId)
    {
        this.localPlayerId = localId;

        collisionUpdater.getObjectsByType()
                      .put(localId, new HashMap<>());
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Applies a received snapshot. The 3 things being done here are:
     * <ul>
     * <li>removing all input commands already confirmed by the snapshot
     * <li>updating the round id from the snapshot
     * <li>updating the player's predictable objects (fighter and projectiles)
     * while the game is running.
     * </ul>
     *
     * @param snapshot snapshot with the current state of all entities
     * @throws IllegalStateException if the snapshot holds no last input for the local player
     */
    public void applySnapshot(GameSnapshot snapshot)
    {
        //step #1 -> update input commands to remove the ones we don't need anymore
        //make a reference to the buffer
        InputCommandBuffer buffer = inputCommandBuffer;

        //we extract the sent commands and the command count
        int sentCommands = buffer.sentCommands.size();
        // commandCount is only ever raised here, never lowered, even after confirmed commands are
        // removed below.
        if (sentCommands > buffer.commandCount)
        {
            //then we update command count if updated
            buffer.commandCount = sentCommands;
        }

        // Snapshots built in updateInterpolation always put the receiving client's last input id
        // under the local id, so a missing entry means the snapshot came from elsewhere or the
        // local id changed.
        Integer lastInput = snapshot.counters.get(buffer.idProvider.getLocalPlayerId());
        if (lastInput == null)
        {
            throw new IllegalStateException("last input for local player is null! localid: " + buffer.idProvider.getLocalPlayerId());
        }

        //then we loop through the input commands
        for (int i = 0; i < sentCommands; i++)
        {
            //and we remove commands that are not newer than the last input
            //confirmed by the snapshot
            if (buffer.sentCommands.get(i)
                                   .getId() <= lastInput)
            {
                // Removing shifts later commands down one index, so i and the bound are both
                // stepped back; with ids [3, 4, 5, 6] and lastInput 4, the list ends as [5, 6].
                buffer.sentCommands.remove(i);
                i--;
                sentCommands--;
            }
        }

        //step #2 -> update the round id
        currentRoundId = -1;
        currentRoundId = snapshot.roundId;

        if (GameState.RUNNING == gameProvider.getGame()
                                             .getState())
        {
            // Always false outside race mode; the cast to RaceGameRound is only reached when the
            // mode is RACE.
            boolean playerHasFinished = GameMode.RACE == gameProvider.getGame()
                                                                     .getGameMode() ?
                    ((RaceGameRound) gameProvider.getGame()
                                                 .getGameRound()).getPlayersWhoHaveCompletedMap()
                                                                 .contains(localPlayerId) : false;

            //step #3 -> update predictable objects:
            //fighter and projectiles
            try {
                // Only runs while the game is RUNNING; in other states the snapshot still trims
                // commands and sets the round id, but the predicted fighter and projectiles are
                // left untouched.
                fighterWorld.updateWorld(PhysicsConstants.TIME_STEP,
                                         simulationTime,
                                         snapshot,
                                         rectanglePool,
                                         gameProvider.getGame()
                                                     .getMapConfig(),
                                         collisionRects,
                                         gameProvider.getGame()
                                                     .getGameMode(),
                                         fighterPool,
                                         clientProjectilePool,
                                         soundPool,
                                         creaturePool,
                                         projectilePool,
                                         weaponPool,
                                         playerHasFinished);
            } catch (FighterMissingException e) {
                // A missing fighter is only printed; the command trimming and round id above stay
                // applied.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with each render frame this method takes care of updating the
     * interpolation system.
     * The 3 things being done here are:
     * <ul>
     * <li>converting the network snapshots received into pooled game snapshots
     * <li>advancing the previous and current game snapshots
     * <li>interpolating the previous game snapshot towards the current one
     * until it reaches the render time
     * </ul>
     *
     * @param delta time passed since the last render frame
     */
    public void updateInterpolation(float delta)
    {
        //the render time trails the simulation time by a tenth of a second
        renderTime = simulationTime - 0.1F;

        //step #1
        //we make a local reference to the snapshot holder
        GameSnapshotHolder holder = snapshotHolder;

        // localPlayerId must be set through initLocalPlayer or setLocalPlayerId before this runs,
        // because unboxing a null Integer throws NullPointerException.
        int localId = localPlayerId;

        //then we store a reference to the pools
        GameSnapshotPool snapshotPool = gameSnapshotPool;
        FighterPool fighterPool = this.fighterPool;
        ObjectPool<Projectile> projectileObjectPool = clientProjectilePool;
        ObjectPool<Map<Integer, Projectile>> mapPool = projectileMapPool;
        ObjectPool<SoundWithPosition> soundPool = this.soundPool;
        ObjectPool<Creature> creaturePool = this.creaturePool;
        ObjectPool<Explosion> projectilePool = this.projectilePool;
        ObjectPool<FloatingText> floatingTextPool = this.floatingTextPool;
        ObjectPool<Icon> iconPool = this.iconPool;
        ObjectPool<WeaponObject> weaponPool = this.weaponPool;
        ProjectileLoader imageLoader = spriteLibrary.projectileLoader;

        // The network side fills gameSnapshots, so it is drained under its own lock.
        synchronized (holder.gameSnapshots) {
            //iterate over all snapshots received by the network
            Iterator<NetworkGameSnapshot> iterator = holder.gameSnapshots.iterator();
            while (iterator.hasNext()) {
                //then we remove them from the network-updated container
                NetworkGameSnapshot networkSnapshot = iterator.next();
                // Each network snapshot is converted once and taken out of the queue, so nothing
                // is converted twice.
                iterator.remove();

                //we begin by creating a copy object
                GameSnapshot newSnapshot = snapshotPool.obtain();

                //then we copy the network state over
                newSnapshot.gameTime = networkSnapshot.getTime();
                newSnapshot.roundId = networkSnapshot.getSpectating();
                // counters and tallies get only the local id's entry; applySnapshot reads counters
                // under that id.
                newSnapshot.counters.put(localId,
                                         networkSnapshot.getLastInputIdForReceivingClient());
                newSnapshot.tallies.put(localId,
                                        networkSnapshot.getLastProjectileIdForReceivingClient());

                //iterate over all sounds
                for (SoundWithPosition networkSound : networkSnapshot.getSoundWithPositionList()) {
                    //obtain a new instance to add to the local list
                    SoundWithPosition sound = soundPool.obtain();

                    //copy the current object's state to the locally stored object
                    sound.init(networkSound);

                    //store the local copy in the snapshot
                    newSnapshot.sounds.add(sound);
                }

                //iterate over each fighter model in the game
                for (FighterNetworkEntityModel networkFighter : networkSnapshot.getFighters()) {
                    newSnapshot.objects.add(WorldObjectFactory.toFighter(networkFighter,
                                                                         fighterPool,
                                                                         creaturePool,
                                                                         weaponPool));
                }

                //add the predictable fighter of the local player if present
                PredictableFighterNetworkEntityModel predictableFighter = networkSnapshot.getPredictableFighterNetworkEntityModel();
                if (predictableFighter != null) {
                    newSnapshot.objects.add(WorldObjectFactory.toPredictableFighter(predictableFighter,
                                                                                    fighterPool,
                                                                                    creaturePool,
                                                                                    weaponPool));
                }

                //iterate over each other player's projectiles
                for (Integer id : networkSnapshot.getProjectilesProducedByOthers()
                                                 .keySet()) {
                    //we obtain a new map for the given player
                    Map<Integer, Projectile> projectileList = mapPool.obtain();

                    //iterate over the player's projectiles
                    for (InterpolatableProjectileNetworkModel networkProjectile : networkSnapshot.getProjectilesProducedByOthers()
                                                                                                    .get(id)
                                                                                                    .values()) {
                        Projectile projectile = WorldObjectFactory.toInterpolatableProjectile(networkProjectile,
                                                                                                     id,
                                                                                                     projectileObjectPool,
                                                                                                     imageLoader);

                        // Projectiles are keyed by sprite id within their owner's map, so two with
                        // the same id leave only the later one.
                        projectileList.put(projectile.getSpriteId(),
                                           projectile);
                    }
                    //the map is stored under the given player id as a key
                    newSnapshot.enemyGroups.put(id,
                                                projectileList);
                }

                //repeat the same process for the local player's own predictable projectiles
                Map<Integer, Projectile> myProjectiles = mapPool.obtain();

                for (PredictableProjectileNetworkModel networkProjectile : networkSnapshot.getProjectilesProducedByReceivingClient()) {
                    Projectile projectile = WorldObjectFactory.toPredictableProjectile(networkProjectile,
                                                                                              localId,
                                                                                              projectileObjectPool);
                    myProjectiles.put(projectile.getSpriteId(),
                                      projectile);
                }

                // The local player's group is always stored, even when it is empty.
                newSnapshot.enemyGroups.put(localId,
                                            myProjectiles);

                //iterate over each world object
                for (TypedNetworkEntityModel networkObject : networkSnapshot.getWorldObjects()) {
                    WorldObject object = WorldObjectFactory.toWorldObject(networkObject,
                                                                          projectilePool,
                                                                          floatingTextPool,
                                                                          iconPool);
                    // Keyed by sprite id; a later object with the same id replaces the earlier
                    // one.
                    newSnapshot.objectsById.put(object.getSpriteId(),
                                                object);
                }

                //only keep the snapshot if its time stamp is newer than the
                //last one received
                if (newSnapshot.gameTime > holder.lastUpdateTime) {
                    // Snapshots with a time equal to or older than the last accepted one are not
                    // added to games, so games stays in increasing time order.
                    holder.lastUpdateTime = newSnapshot.gameTime;

                    //free the previously newest snapshot
                    if (holder.newestGame != null) {
                        // Returns the old newest snapshot's contents to the pools before it is
                        // replaced.
                        snapshotPool.freeGameSnapshot(holder.newestGame,
                                          fighterPool,
                                          null,
                                          projectileObjectPool,
                                          mapPool,
                                          soundPool,
                                          creaturePool,
                                          projectilePool,
                                          null,
                                          null,
                                          floatingTextPool,
                                          iconPool,
                                          weaponPool,
                                          null,
                                          null,
                                          null,
                                          null);
                    }

                    //store a copy of the new snapshot as the newest one
                    holder.newestGame = snapshotPool.obtain();
                    // newestGame holds its own deep copy because newSnapshot itself goes into
                    // games and is freed once playback moves past it.
                    holder.newestGame.copyFrom(newSnapshot,
                                               fighterPool,
                                               projectileObjectPool,
                                               mapPool,
                                               soundPool,
                                               creaturePool,
                                               projectilePool,
                                               null,
                                               null,
                                               floatingTextPool,
                                               iconPool,
                                               weaponPool,
                                               null);
                    // games is locked while gameSnapshots is still held; any code taking both
                    // locks must take them in this same order.
                    synchronized (holder.games) {
                        holder.games.add(newSnapshot);
                    }
                }
            }
        }

        //step #2
        //advance the previous and current game snapshots of the holder
        GameSnapshotHolder holder2 = snapshotHolder;
        FighterPool fighterPool2 = this.fighterPool;
        ObjectPool<Projectile> projectileObjectPool2 = this.clientProjectilePool;
        ObjectPool<Map<Integer, Projectile>> projectileMapPool2 = this.projectileMapPool;
        ObjectPool<SoundWithPosition> soundPool2 = this.soundPool;
        ObjectPool<Creature> creaturePool2 = this.creaturePool;
        ObjectPool<Explosion> projectilePool2 = this.projectilePool;
        ObjectPool<Coin> coinPool = this.coinPool;
        ObjectPool<ServerObject> serverObjectPool = this.serverObjectPool;
        ObjectPool<FloatingText> floatingTextPool2 = this.floatingTextPool;
        ObjectPool<Icon> iconPool2 = this.iconPool;
        ObjectPool<WeaponObject> weaponPool2 = this.weaponPool;

        GameSnapshotPool snapshotPool2 = this.gameSnapshotPool;

        advanceSnapshots:
        {
            //if the previous game data hasn't been initialized
            if (holder2.previousGame == null)
            {
                synchronized (holder2.games)
                {
                    //without any snapshot there is nothing to advance
                    if (holder2.games.isEmpty())
                    {
                        // Nothing has been received yet, so previousGame stays null and step #3
                        // does nothing.
                        break advanceSnapshots;
                    }

                    //create the previous game data from the first snapshot
                    holder2.previousGame = snapshotPool2.obtain();
                    // Both previous and current start as copies of the same first snapshot, which
                    // also stays in games; since their times are equal, interpolation waits until
                    // current moves ahead.
                    holder2.previousGame.copyFrom(holder2.games.get(0), fighterPool2, projectileObjectPool2, projectileMapPool2, soundPool2, creaturePool2, projectilePool2, coinPool, serverObjectPool, floatingTextPool2, iconPool2, weaponPool2, null);

                    //do the same with the current game state
                    holder2.currentGame = snapshotPool2.obtain();
                    holder2.currentGame.copyFrom(holder2.games.get(0), fighterPool2, projectileObjectPool2, projectileMapPool2, soundPool2, creaturePool2, projectilePool2, coinPool, serverObjectPool, floatingTextPool2, iconPool2, weaponPool2, null);
                }
            }

            //once the current game snapshot has been reached
            if (holder2.currentGame.gameTime <= holder2.timeSource.getElapsedTime()) {
                // Once the elapsed time reaches current, every queued snapshot not ahead of it is
                // dropped and the first one ahead becomes current. With an elapsed time of 2.4 and
                // queued times 2.3, 2.35, 2.45 and 2.5, the first two are freed, 2.45 becomes
                // current and 2.5 stays queued. If none is ahead, the queue is emptied and current
                // is kept.
                synchronized (holder2.games) {
                    Iterator<GameSnapshot> it = holder2.games.iterator();

                    while (it.hasNext()) {
                        GameSnapshot next = it.next();
                        // Removal goes through the iterator so the list can be changed while it is
                        // walked.
                        it.remove();

                        //the first snapshot ahead of the elapsed time becomes the current one
                        if (next.gameTime > holder2.timeSource.getElapsedTime()) {
                            // The old current snapshot is freed here, so no other code may still
                            // hold a reference to it.
                            snapshotPool2.freeGameSnapshot(holder2.currentGame,
                                               fighterPool2,
                                               null,
                                               projectileObjectPool2,
                                               projectileMapPool2,
                                               soundPool2,
                                               creaturePool2,
                                               projectilePool2,
                                               null,
                                               null,
                                               floatingTextPool2,
                                               iconPool2,
                                               weaponPool2,
                                               null,
                                               null,
                                               null,
                                               null);
                            holder2.currentGame = next;
                            // Stopping here leaves newer snapshots in games for later frames.
                            break;
                        }

                        //older snapshots are dropped
                        snapshotPool2.freeGameSnapshot(next,
                                           fighterPool2,
                                           null,
                                           projectileObjectPool2,
                                           projectileMapPool2,
                                           soundPool2,
                                           creaturePool2,
                                           projectilePool2,
                                           null,
                                           null,
                                           floatingTextPool2,
                                           iconPool2,
                                           weaponPool2,
                                           null,
                                           null,
                                           null,
                                           null);
                    }
                }
            }
        }

        //step #3 -> interpolate only if the current snapshot is newer than the previous one
        boolean interpolate = holder.currentGame != null && holder.currentGame.gameTime > holder.previousGame.gameTime;
        // Each pass moves previousGame toward currentGame and then adds delta to previousGame's
        // time, so the loop runs until that time reaches renderTime. Starting at 1.00 with
        // renderTime 1.05 and delta 0.02, it runs three times, at 1.00, 1.02 and 1.04.
        if (interpolate) {
            //interpolate the world until the previous snapshot reaches the render time
            while (holder.previousGame.gameTime < renderTime) {
                ObjectInterpolator interpolator = objectInterpolator;
                GameSnapshot currentGameState = holder.currentGame;
                GameSnapshot previousGameState = holder.previousGame;
                FighterPool previousFighterPool = this.fighterPool;
                ObjectPool<WeaponObject> previousWeaponPool = this.weaponPool;
                ObjectPool<Creature> previousCreaturePool = this.creaturePool;
                ObjectPool<SoundWithPosition> previousSoundPool = this.soundPool;
                ObjectPool<Explosion> previousProjectilePool = this.projectilePool;
                ObjectPool<Coin> previousCoinPool = this.coinPool;
                ObjectPool<ServerObject> previousServerPool = this.serverObjectPool;
                ObjectPool<FloatingText> previousFloatingTextPool = this.floatingTextPool;
                ObjectPool<Icon> previousIconPool = this.iconPool;
                ObjectPool<Map<Integer, Projectile>> previousMapPool = this.projectileMapPool;
                ObjectPool<Projectile> previousProjectileObjectPool = this.clientProjectilePool;

                //we begin by updating the time stamps referencing the two frame states
                interpolator.previousTime = previousGameState.gameTime;
                interpolator.currentTime = currentGameState.gameTime;
                interpolator.timeDelta = interpolator.currentTime - interpolator.previousTime;
                // alpha is the share of the snapshot gap covered by one frame: a delta of 0.016
                // against snapshots 0.05 apart gives 0.32.
                interpolator.alpha = delta / interpolator.timeDelta;

                //we then create references to the fighters of the previous and current frames
                List<Player2> previousFighters = previousGameState.objects;
                List<Player2> currentFighters = currentGameState.objects;

                float alpha = interpolator.alpha;
                long localPlayerId = interpolator.provider.getLocalPlayerId();

                //index the fighters of the current snapshot by id
                for (Player2 currentObject : currentFighters) {
                    // respawnsById is a lookup of the current fighters by sprite id. It is cleared
                    // at the end of every pass.
                    interpolator.respawnsById.put(currentObject.getSpriteId(),
                                                  currentObject);
                }

                //interpolate the previous fighters towards the current ones and drop
                //the fighters that are missing in the current snapshot
                for (int i = 0; i < previousFighters.size(); i++) {
                    Player2 previousFighter = previousFighters.get(i);

                    // Every previous fighter is recorded, including the local one, so the local
                    // fighter is never copied in again below.
                    interpolator.objectsById.put(previousFighter.getSpriteId(),
                                                 previousFighter);

                    //the local player is skipped
                    if (previousFighter.getSpriteId() != localPlayerId) {
                        // The local player's fighter is not moved here; only other players'
                        // fighters are interpolated or removed.
                        Player2 respawn = interpolator.respawnsById.get(previousFighter.getSpriteId());

                        if (respawn != null) {
                            interpolator.interpolateObject(previousFighter,
                                                           respawn,
                                                           alpha,
                                                           delta,
                                                           previousWeaponPool,
                                                           previousCreaturePool);
                        } else {
                            //we remove the entity from the list of fighters
                            previousFighters.remove(previousFighter);

                            //then we remove any fighters that are using the same id
                            for (int j = 0; j < previousFighters.size(); j++) {
                                Player2 toRemove = previousFighters.get(j);

                                if (toRemove.getSpriteId() == previousFighter.getSpriteId()) {
                                    previousFighters.remove(toRemove);
                                }
                            }

                            //we have to shift the loop down a notch since we removed a fighter.
                            i--;
                        }
                    }
                }

                //add copies of the fighters that are missing from the previous snapshot
                for (Player2 survivor : currentFighters) {
                    // Fighters that are only in the current snapshot are copied into the previous
                    // one; they are not interpolated until the next pass.
                    if (!interpolator.objectsById.containsKey(survivor.getSpriteId())) {
                        Player2 copy = previousFighterPool.obtain();

                        copy.copyPlayerFrom(survivor,
                                            previousWeaponPool,
                                            previousCreaturePool);

                        previousFighters.add(copy);
                    }
                }

                //then we clear the maps, they get repopulated in the next iteration
                interpolator.objectsById.clear();
                interpolator.respawnsById.clear();

                //we then take care of the projectiles, grouped by the owning player's id
                Map<Integer, Map<Integer, Projectile>> previousProjectiles = previousGameState.enemyGroups;
                Map<Integer, Map<Integer, Projectile>> currentProjectiles = currentGameState.enemyGroups;

                double alpha2 = interpolator.alpha;

                long localPlayerId2 = interpolator.provider.getLocalPlayerId();

                // Projectile groups are keyed by the owning player's id, and the local player's
                // own group is not interpolated here.
                for (Integer projectileGroupId : currentProjectiles.keySet()) {
                    //the local player's projectiles are skipped
                    if (projectileGroupId != localPlayerId2) {
                        Map<Integer, Projectile> previousProjectileGroup = previousProjectiles.get(projectileGroupId);
                        //if the previous group is null we create a copy of the current one
                        if (previousProjectileGroup == null) {
                            previousProjectileGroup = previousMapPool.obtain();

                            for (Projectile currentProjectile : currentProjectiles.get(projectileGroupId)
                                                                                         .values()) {
                                Projectile previousProjectile = previousProjectileObjectPool.obtain();

                                previousProjectile.copyFrom(currentProjectile);

                                previousProjectileGroup.put(previousProjectile.getSpriteId(),
                                                            previousProjectile);
                            }

                            // A group seen for the first time is copied whole, so its projectiles
                            // start at their current positions.
                            previousProjectiles.put(projectileGroupId,
                                                    previousProjectileGroup);
                        } else {
                            Map<Integer, Projectile> currentGroup = currentProjectiles.get(projectileGroupId);

                            for (Integer entityId : currentProjectiles.get(projectileGroupId)
                                                                      .keySet()) {
                                Projectile current = currentGroup.get(entityId);

                                Projectile previous = previousProjectileGroup.get(entityId);

                                //if the previous projectile is missing we add a copy of the current one
                                if (previous == null) {
                                    previous = previousProjectileObjectPool.obtain();

                                    previous.copyFrom(current);

                                    previousProjectileGroup.put(previous.getSpriteId(),
                                                                previous);
                                } else
                                //else we move the previous projectile towards the current one
                                {
                                    interpolator.fromX = previous.getPosition().x;
                                    interpolator.toX = current.getPosition().x;
                                    interpolator.deltaX = interpolator.toX - interpolator.fromX;
                                    // Each pass moves a projectile by the fraction alpha of the
                                    // remaining gap; from x 10 toward x 20 with alpha 0.25, it
                                    // lands at 12.5.
                                    interpolator.scaledDeltaX = interpolator.deltaX * alpha2;

                                    interpolator.fromY = previous.getPosition().y;
                                    interpolator.toY = current.getPosition().y;
                                    interpolator.deltaY = interpolator.toY - interpolator.fromY;
                                    interpolator.scaledDeltaY = interpolator.deltaY * alpha2;

                                    previous.getPosition().x += interpolator.scaledDeltaX;
                                    previous.getPosition().y += interpolator.scaledDeltaY;
                                }
                            }
                        }
                    }
                }

                //remove the previous projectiles that are missing in the current snapshot
                for (Integer projectileGroupId : previousProjectiles.keySet()) {
                    // This loop also covers the local player's group, so local projectiles missing
                    // from the current snapshot are freed as well.
                    Map<Integer, Projectile> currentGroup = currentProjectiles.get(projectileGroupId);
                    Map<Integer, Projectile> previousGroup = previousProjectiles.get(projectileGroupId);

                    if (previousGroup != null) {
                        for (Integer id : previousProjectiles.get(projectileGroupId)
                                                             .keySet()) {
                            if (currentGroup == null || !currentGroup.containsKey(id)) {
                                // Ids are collected first and removed afterwards, because removing
                                // from the map while its keySet is being iterated would throw
                                // ConcurrentModificationException.
                                interpolator.activeIds.add(id);
                            }
                        }

                        for (Integer projectileId : interpolator.activeIds) {
                            Projectile projectile = previousGroup.remove(projectileId);

                            previousProjectileObjectPool.free(projectile);
                        }

                        // activeIds is shared with the world object removal below, so it must be
                        // empty before the next group and before that step.
                        interpolator.activeIds.clear();
                    }
                }

                //world objects of both snapshots mapped by their ids
                Map<Integer, WorldObject> previousObjectMap = previousGameState.objectsById;
                Map<Integer, WorldObject> currentObjectMap = currentGameState.objectsById;

                double alpha3 = interpolator.alpha;

                // Only Explosion, FloatingText and Icon can be copied in here; any other type
                // that appears first in the current snapshot throws.
                for (Integer objectId : currentObjectMap.keySet()) {
                    WorldObject currentObject = currentObjectMap.get(objectId);
                    WorldObject previousObject = previousObjectMap.get(objectId);

                    //if the object is missing in the previous snapshot we add a copy of it
                    if (previousObject == null) {
                        WorldObject copy;

                        if (currentObject instanceof Explosion) {
                            Explosion currentProjectile = (Explosion) currentObject;

                            Explosion projectile = previousProjectilePool.obtain();

                            projectile.copyProjectileFrom(currentProjectile);

                            copy = projectile;
                        }
                        else if (currentObject instanceof FloatingText) {
                            FloatingText currentText = (FloatingText) currentObject;

                            FloatingText text = previousFloatingTextPool.obtain();

                            text.copyTextFrom(currentText);

                            copy = text;
                        }
                        else if (currentObject instanceof Icon) {
                            Icon currentIcon = (Icon) currentObject;

                            Icon icon = previousIconPool.obtain();

                            icon.copyFrom(currentIcon);

                            copy = icon;
                        } else
                            throw new RuntimeException("unsupported object type!");

                        previousObjectMap.put(copy.getSpriteId(),
                                              copy);
                        // A freshly copied object already sits at its current position, so it
                        // skips interpolation on this pass.
                        continue;
                    }

                    //we interpolate the horizontal position x
                    interpolator.fromX = previousObject.getPosition().x;
                    interpolator.toX = currentObject.getPosition().x;
                    interpolator.deltaX = interpolator.toX - interpolator.fromX;
                    interpolator.scaledDeltaX = interpolator.deltaX * alpha3;

                    //we then interpolate the vertical position y
                    interpolator.fromY = previousObject.getPosition().y;
                    interpolator.toY = currentObject.getPosition().y;
                    interpolator.deltaY = interpolator.toY - interpolator.fromY;
                    interpolator.scaledDeltaY = interpolator.deltaY * alpha3;

                    // The same fractional step as for projectiles: the gap shrinks by alpha each
                    // pass and is never overshot while alpha is at most 1.
                    previousObject.getPosition().x += interpolator.scaledDeltaX;
                    previousObject.getPosition().y += interpolator.scaledDeltaY;

                    //then we do type specific updates
                    if (previousObject instanceof Explosion) {
                        ((Explosion) previousObject).setStateTime(((Explosion) currentObject).getStateTime());
                    } else
                    {
                        // Non-projectiles keep their own running state time, while projectiles
                        // copy theirs from the current snapshot.
                        previousObject.setStateTime(previousObject.getStateTime() + delta);

                        //the state time is reset once it exceeds 10000
                        if (previousObject.getStateTime() > 10000f) {
                            previousObject.setStateTime(0f);
                        }

                        previousObject.setIconId(currentObject.getIconId());
                    }
                }

                //collect the ids of previous objects that are missing in the current snapshot
                for (Integer objectId : previousObjectMap.keySet()) {
                    if (!currentObjectMap.containsKey(objectId)) {
                        // Ids are gathered first for the same reason as with projectiles: the map
                        // cannot be changed while its keySet is being iterated.
                        interpolator.activeIds.add(objectId);
                    }
                }

                //remove those objects and free them to their pools
                for (Integer activeId : interpolator.activeIds) {
                    // Each removed object goes back to the pool of its type; types without a pool
                    // here throw IllegalArgumentException.
                    WorldObject object = previousObjectMap.remove(activeId);
                    if (object instanceof Explosion) {
                        previousProjectilePool.free((Explosion) object);
                    }
                    else if (object instanceof Icon) {
                        previousIconPool.free((Icon) object);
                    }
                    else if (object instanceof Coin) {
                        previousCoinPool.free((Coin) object);
                    }
                    else if (object instanceof WeaponObject) {
                        previousWeaponPool.free((WeaponObject) object);
                    }
                    else if (object instanceof Creature) {
                        previousCreaturePool.free((Creature) object);
                    }
                    else if (object instanceof ServerObject) {
                        previousServerPool.free((ServerObject) object);
                    }
                    else if (object instanceof FloatingText) {
                        previousFloatingTextPool.free((FloatingText) object);
                    }
                    else {
                        //no pool exists for this type
                        throw new IllegalArgumentException("invalid object type " + String.valueOf(object.getClass()));
                    }
                }

                // Cleared so the next pass starts with no stale ids.
                interpolator.activeIds.clear();

                //play the sounds of the current snapshot, then free them
                List<SoundWithPosition> currentSounds = currentGameState.sounds;

                // Sounds are timed against previousTime, the start of this pass, not against
                // renderTime.
                interpolator.playNearbySounds(currentSounds,
                                              interpolator.previousTime);

                for (SoundWithPosition currentSound : currentSounds) {
                    previousSoundPool.free(currentSound);
                }

                // The current snapshot stays the same across passes, so clearing its sounds after
                // the first pass keeps them from being played again.
                currentSounds.clear();

                interpolator.expireSounds(interpolator.previousTime);

                //then we advance the previous game state's gameTime
                previousGameState.gameTime = interpolator.previousTime + delta;
            }
        }
    }

    /**
     * Applies the interpolated previous game snapshot of the
     * {@link GameSnapshotHolder} through the {@link ObjectSyncBuffer}.
     *
     * @throws IllegalStateException if there is no interpolated game snapshot yet
     */
    public void applyInterpolatedState()
    {
        ObjectSyncBuffer syncObject = syncBuffer;

        //we extract the objects required by the sync buffer
        GameSnapshot updatedGame = snapshotHolder.previousGame;
        // currentFighter is null until updateFighters has run with a local fighter present.
        Player2 fighter = this.currentFighter;
        Map<Integer, Projectile> previousProjectiles = fighterWorld.previousObjects;
        FighterPool fighterPool = this.fighterPool;
        ObjectPool<WeaponObject> weaponPool = this.weaponPool;
        ObjectPool<Creature> creaturePool = this.creaturePool;
        ObjectPool<Projectile> projectileObjectPool = clientProjectilePool;
        ObjectPool<Explosion> projectilePool = this.projectilePool;
        ObjectPool<Coin> coinPool = this.coinPool;
        ObjectPool<ServerObject> serverObjectPool = this.serverObjectPool;
        ObjectPool<FloatingText> floatingTextPool = this.floatingTextPool;
        ObjectPool<Icon> iconPool = this.iconPool;

        // This happens until step #2 of updateInterpolation has seen at least one snapshot.
        if (updatedGame == null) {
            throw new IllegalStateException("interpolated game snapshot cannot be null!");
        }

        // Effects, then world objects, then items and fighters are applied in this order from the
        // same previousGame.
        syncObject.updateEffects(updatedGame,
                                 previousProjectiles,
                                 projectileObjectPool);

        syncObject.updateObjects(updatedGame,
                                 projectilePool,
                                 floatingTextPool,
                                 iconPool,
                                 coinPool,
                                 weaponPool,
                                 creaturePool,
                                 serverObjectPool);

        syncObject.updateItems(updatedGame,
                               fighter,
                               fighterPool,
                               creaturePool,
                               weaponPool);
    }

    /**
     * Replaces the previous and current copies of the local fighter with fresh
     * copies and interpolates between them.
     *
     * @param delta time passed since last render call
     */
    public void updateFighters(float delta)
    {
        // Without a local fighter, the existing copies are kept as they are.
        if (fighterWorld.localFighter != null) {
            //free the old copies
            if (previousFighter != null) {
                // Old copies go back to the pool before new ones are obtained, so each frame
                // reuses them instead of growing the pool.
                fighterPool.freeFighter(previousFighter,
                                        creaturePool,
                                        weaponPool);
            }

            if (currentFighter != null) {
                fighterPool.freeFighter(currentFighter,
                                        creaturePool,
                                        weaponPool);
            }

            if (fighterWorld.localFighter != null) {
                //make a copy of the local fighter for the old fighter
                previousFighter = fighterPool.obtain();
                previousFighter.copyPlayerFrom(fighterWorld.localFighter,
                                               weaponPool,
                                               creaturePool);

                //if the fighter isn't respawning we update its weapon
                if (Player2.PlayerState.Respawning != previousFighter.state) {
                    // Only previousFighter gets the weapon step of one TIME_STEP; a respawning
                    // fighter gets none.
                    fighterWorld.multiShotWeapon.update(PhysicsConstants.TIME_STEP,
                                                        previousFighter,
                                                        rectanglePool,
                                                        gameProvider.getGame()
                                                                    .getMapConfig(),
                                                        collisionRects,
                                                        clientProjectilePool,
                                                        emptyCollisionListener,
                                                        false);
                }

                //create another copy for the new fighter
                currentFighter = fighterPool.obtain();
                currentFighter.copyPlayerFrom(fighterWorld.localFighter,
                                              weaponPool,
                                              creaturePool);

                // stepTime is the frame's share of one physics step: a delta of half a TIME_STEP
                // gives 0.5.
                stepTime = delta / PhysicsConstants.TIME_STEP;

                // The arguments are in the order (currentFighter, previousFighter), the reverse of
                // the fighter loop in updateInterpolation, which passes the older copy first.
                objectInterpolator.interpolateObject(currentFighter, previousFighter, stepTime, PhysicsConstants.TIME_STEP, weaponPool, creaturePool);
            }
        }
    }

    /**
     * Getters & setters
     */

    @Override
    public Integer getLocalPlayerId()
    {
        return localPlayerId;
    }

    @Override
    public float getElapsedTime()
    {
        // Elapsed time is renderTime, which updateInterpolation sets to simulationTime minus 0.1
        // before it advances snapshots, so snapshot playback follows renderTime.
        return renderTime;
    }

    @Override
    public float getSimulationTime()
    {
        // The SpeedProvider clock is simulationTime itself.
        return simulationTime;
    }

    public void setLocalPlayerId(int localId)
    {
        this.localPlayerId = localId;
    }

    public GameSnapshotHolder getSnapshotHolder()
    {
        return snapshotHolder;
    }

    public InputCommandBuffer getInputCommandBuffer()
    {
        return inputCommandBuffer;
    }

    public ClientFighterWorld getFighterWorld()
    {
        return fighterWorld;
    }

    public ObjectSyncBuffer getObjectSyncBuffer()
    {
        return syncBuffer;
    }

    public int getCurrentRoundId()
    {
        return currentRoundId;
    }

    /**
     * renderTime follows this on the next updateInterpolation call; a simulationTime of 2.5 gives
     * a renderTime of 2.4.
     */
    public void setSimulationTime(float simulationTime) {
        this.simulationTime = simulationTime;
    }
}
