/*
 * Drives one tick of world updates for the server. sendUpdates asks the world's renderer for a
 * pooled GameSnapshot, hands that one snapshot to a WorldUpdateSender once per open connection,
 * and then returns the snapshot and its contents to the pools. The constructor builds the sender
 * and every pool, and each pool makes new instances through its newObject override. The same pool
 * objects are passed both to obtain and to free, so snapshot contents cycle through them from tick
 * to tick. updateTask is assigned outside this class, and stopUpdates cancels it.
 */
package com.zenvorix.valhalla.network.worldupdate;

import com.esotericsoftware.kryonet.Connection;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.network.server.ConnectionProvider;
import com.zenvorix.valhalla.network.server.MessageSender;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.GameSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;
import com.zenvorix.valhalla.world.update2.WorldProvider;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServerWorldUpdater {
    private final static String TAG = "c";
    /**
     * The same TargetManager is handed to the sender, where it chooses which fighter each
     * connection views.
     */
    public final TargetManager teamAssigner;
    protected final WorldProvider gameSession;
    protected final ConnectionProvider connectionSource;
    /**
     * UpdateTask reaches the sender's pools through this field to bind them to its thread.
     */
    protected WorldUpdateSender worldUpdateSender;
    protected ObjectPool<WeaponObject> unitPool;
    protected ObjectPool<Creature> entityPool;
    protected ObjectPool<Coin> itemPool;
    protected ObjectPool<Explosion> structurePool;
    protected ObjectPool<Icon> effectPool;
    protected ObjectPool<FloatingText> vehiclePool;
    protected ObjectPool<com.zenvorix.valhalla.world.objects.projectile.Projectile> projectilePool;
    protected FighterPool fighterFactory;
    protected ObjectPool<ServerObject> serverObjectPool;
    protected GameSnapshotPool gameFactory;
    protected ObjectPool<SoundWithPosition> soundPool;
    protected ObjectPool<Map<Integer, com.zenvorix.valhalla.world.objects.projectile.Projectile>> projectileMapPool;
    protected ObjectPool<Collectible> pickupPool;
    protected ObjectPool<GroundActor> spawnPool;
    protected ObjectPool<WanderActor> spawnEventPool;
    protected ObjectPool<LinkedActor> spawnRulePool;
    /**
     * Created with no task scheduled; stopUpdates cancels only the task and never the timer, so a
     * new task can later be scheduled on the same timer.
     */
    public Timer timer;
    public TimerTask updateTask;
    /**
     * Holds PlayerCharacter objects and is passed only to freeGameSnapshot, not to obtainLatest.
     */
    protected AiFighterPool bulletPool;

    public ServerWorldUpdater(MessageSender connection, WorldProvider gameSession, GameProvider gameProvider, ConnectionProvider connectionSource, final TargetManager teamAssigner) {

        this.worldUpdateSender = new WorldUpdateSender(connection, gameProvider, teamAssigner);
        this.teamAssigner = teamAssigner;

        this.gameSession = gameSession;
        this.connectionSource = connectionSource;
        // new Timer() starts a non-daemon background thread at once, which keeps running until the
        // timer itself is cancelled.
        this.timer = new Timer();

        // create objects

        unitPool = new ObjectPool<WeaponObject>(WeaponObject.class) {
            // Each pool overrides newObject to build a fresh instance of its element type, here
            // WeaponObject, and the same pattern repeats for every pool below.
            @Override
            public final WeaponObject newObject() {
                return new WeaponObject();
            }
        };

        entityPool = new ObjectPool<Creature>(Creature.class) {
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

        structurePool = new ObjectPool<Explosion>(Explosion.class) {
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

        vehiclePool = new ObjectPool<FloatingText>(FloatingText.class) {
            @Override
            public final FloatingText newObject() {
                return new FloatingText();
            }
        };


        projectilePool = new ObjectPool<com.zenvorix.valhalla.world.objects.projectile.Projectile>(com.zenvorix.valhalla.world.objects.projectile.Projectile.class) {
            @Override
            public final com.zenvorix.valhalla.world.objects.projectile.Projectile newObject() {
                return new com.zenvorix.valhalla.world.objects.projectile.Projectile();
            }
        };

        // FighterPool and GameSnapshotPool are dedicated pool types whose newObject returns
        // Player2 and GameSnapshot, so no class token is passed to them.
        fighterFactory = new FighterPool() {
            @Override
            public final Player2 newObject() {
                return new Player2();
            }
        };

        serverObjectPool = new ObjectPool<ServerObject>(ServerObject.class) {
            @Override
            public final ServerObject newObject() {
                return new ServerObject();
            }
        };

        gameFactory = new GameSnapshotPool() {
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

        // A class literal cannot carry type arguments, so the raw Map.class is the token, while
        // newObject supplies a HashMap for each pooled map.
        projectileMapPool = new ObjectPool<Map<Integer, com.zenvorix.valhalla.world.objects.projectile.Projectile>>(Map.class) {
            @Override
            public final Map<Integer, com.zenvorix.valhalla.world.objects.projectile.Projectile> newObject() {
                return new HashMap<>();
            }
        };

        pickupPool = new ObjectPool<Collectible>(Collectible.class) {
            @Override
            public final Collectible newObject() {
                return new Collectible();
            }
        };

        spawnPool = new ObjectPool<GroundActor>(GroundActor.class) {
            @Override
            public final GroundActor newObject() {
                return new GroundActor();
            }
        };

        spawnEventPool = new ObjectPool<WanderActor>(WanderActor.class) {
            @Override
            public final WanderActor newObject() {
                return new WanderActor();
            }
        };

        spawnRulePool = new ObjectPool<LinkedActor>(LinkedActor.class) {
            @Override
            public final LinkedActor newObject() {
                return new LinkedActor();
            }
        };

        // Only freeGameSnapshot uses this pool, returning PlayerCharacter objects to it.
        bulletPool = new AiFighterPool() {
            @Override
            public final PlayerCharacter newObject() {
                return new PlayerCharacter();
            }
        };

    }

    /**
     * The null check makes repeated calls harmless. purge drops the cancelled task from the
     * timer's queue, and clearing updateTask lets a later call tell that nothing is scheduled.
     */
    public final void stopUpdates() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
            timer.purge();
        }
    }

    /**
     * All connections read one shared snapshot, and it is freed only after the last of them has
     * been served.
     */
    public void sendUpdates() throws UpdateException {
        /* start by creating a snapshot **/
        final GameSnapshot gameSnapshot = gameSession.getWorld().renderer.obtainLatest(projectilePool, projectileMapPool, soundPool, entityPool,
                structurePool, itemPool, serverObjectPool, vehiclePool,
                effectPool, unitPool, gameFactory, fighterFactory, pickupPool);

        // The connection array is fetched once per tick, and each connection is addressed by its
        // getID value.
        Connection[] connections = connectionSource.getConnections();
        // Teams are looked up once and shared by every connection's target choice.
        final List<Team> teams = gameSession.getWorld().game.getGame().getTeams();

        for (int j = 0; j < connections.length; j++) {
            // A FighterMissingException skips only that connection, so it gets no update this tick
            // while the loop carries on with the rest.
            try {
                worldUpdateSender.sendWorldUpdate(connections[j].getID(), gameSnapshot, soundPool, teams);
            }
            catch (FighterMissingException ignored) {

            }
        }

        // This must come after the loop, because every sendWorldUpdate call reads the snapshot.
        // The call also hands over the spawn pools and bulletPool, which obtainLatest never
        // received.
        gameFactory.freeGameSnapshot(gameSnapshot, fighterFactory, bulletPool,
                projectilePool, projectileMapPool, soundPool, entityPool, structurePool,
                itemPool, serverObjectPool, vehiclePool, effectPool, unitPool,
                pickupPool, spawnPool, spawnEventPool, spawnRulePool);

    }
}
