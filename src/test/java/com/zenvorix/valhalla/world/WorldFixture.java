/*
 * Builds a server world for tests. loadAssets creates the shared sound, sprite and colour objects
 * once on the Gdx thread. loadMap reads and loads the first .tmx file in a folder. The constructor
 * builds a session with players numbered from 1 and a world that reads this fixture's
 * CommandBuffer. Calls must come in this order: the constructor, start, then send, alive or
 * player, and finally stop.
 */
package com.zenvorix.valhalla.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.game.GameHolder;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSessionFactory;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.server.CommandBuffer;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.update.GameWorld;
import com.zenvorix.valhalla.world.update2.UpdateThread;
import com.zenvorix.valhalla.world.update2.WorldContext;

import java.util.Collections;

/**
 * A server world on a shipped map, stepped by its own update thread as GameServer starts it.
 */
public final class WorldFixture {
    /**
     * These statics are shared by every fixture in the JVM and are set together by the first
     * loadAssets call.
     */
    public static SoundManager sound;
    public static SpriteLibrary sprites;
    public static TeamColors colors;

    public final GameMap map;
    public final GameSession session;
    public final GameWorld world;
    public final WorldContext context;
    /**
     * The world reads its input from this buffer through the supplier passed to createWorld.
     */
    public final CommandBuffer commands = new CommandBuffer();
    /**
     * Incremented for each command queued by send, so the ids are unique within this fixture.
     */
    private int commandId;

    /**
     * Because the method is synchronized and checks sprites for null, only the first caller
     * creates the three objects. Later callers return at once.
     */
    public static synchronized void loadAssets() throws Exception {
        if (sprites == null) {
            Headless.onGdxThread(() -> {
                sound = new SoundManager();
                sprites = new SpriteLibrary(sound);
                colors = new TeamColors();
                return null;
            });
        }
    }

    public static GameMap loadMap(String folder) throws Exception {
        GameMap map = mapOf(folder);
        Headless.onGdxThread(() -> {
            map.load2(false, sound, sprites);
            return null;
        });
        return map;
    }

    /** The map of a shipped folder with its metadata read, not loaded. */
    public static GameMap mapOf(String folder) throws Exception {
        loadAssets();
        return Headless.onGdxThread(() -> {
            // The map name is the last path segment, for example "maps/stock/Arena" gives "Arena".
            String name = folder.substring(folder.lastIndexOf('/') + 1);
            // The first file in the listing with the extension tmx becomes the map. A folder
            // without one throws IllegalStateException.
            for (FileHandle file : Gdx.files.internal(folder).list()) {
                if ("tmx".equals(file.extension())) {
                    return new GameMap(file.path(), name, folder, file, false, false, sound, sprites,
                            Throwable::printStackTrace);
                }
            }
            throw new IllegalStateException("no map in " + folder);
        });
    }

    public WorldFixture(String folder, GameMode mode, TeamMode teamMode, int players) throws Exception {
        map = loadMap(folder);
        session = GameSessionFactory.create(null, mode, teamMode, 600, map);
        for (int id = 1; id <= players; id++) {
            Player player = new Player();
            player.setId(id);
            player.setName("p" + id);
            // In TEAMS mode, players alternate between teams by (id-1)%2: 1 goes to 0, 2 to 1, 3
            // to 0. In any other mode everyone is on team 0.
            session.addPlayer(player, teamMode == TeamMode.TEAMS ? (id - 1) % 2 : 0, colors);
        }
        GameHolder holder = new GameHolder();
        holder.setGame(session);
        context = new WorldContext(new TargetManager(), () -> { });
        context.createWorld(() -> commands, holder, sprites);
        world = context.world;
    }

    public WorldFixture start() {
        // These writes happen before thread.start, so the new thread sees running set to true and
        // the updater's thread field from its first step.
        UpdateThread thread = new UpdateThread(world, "world-test", context.updater.listener);
        context.updater.thread = thread;
        world.running = true;
        thread.start();
        return this;
    }

    public void stop() {
        context.updater.stopAndWait();
    }

    public Player2 player(int id) {
        // The session player id is matched against getSpriteId. The result is null until the world
        // has created that player, which is what alive polls for.
        for (Player2 player : world.sequence.objects) {
            if (player.getSpriteId() == id) {
                return player;
            }
        }
        return null;
    }

    /** Queues one command for a player, as a client's CLIENTINPUT does. */
    public void send(int id, boolean left, boolean right, boolean jump, boolean attack) {
        // The command is stamped with the current simulation time. The fourth and sixth flags are
        // always false here.
        InputCommand command = new InputCommand(left, right, jump, false, attack, false, world.getSimulationTime(), 0);
        command.setId(commandId++);
        command.setPlayerId(id);
        commands.addCommands(id, Collections.singletonList(command));
    }

    /** Waits until the player is alive and standing somewhere. */
    public Player2 alive(int id) throws Exception {
        // Any state other than Respawning or Dead counts as alive. The player is looked up again
        // after the wait, so the caller gets the object the world holds at that moment.
        Headless.await("player " + id + " alive", 10000, () -> {
            Player2 p = player(id);
            return p != null && p.state != Player2.PlayerState.Respawning && p.state != Player2.PlayerState.Dead;
        });
        return player(id);
    }

    /**
     * Each of these pools builds fresh instances through an anonymous subclass that overrides
     * newObject.
     */
    public static ObjectPool<Creature> creatures() {
        return new ObjectPool<Creature>(Creature.class) {
            @Override
            protected Creature newObject() {
                return new Creature();
            }
        };
    }

    public static ObjectPool<WeaponObject> weapons() {
        return new ObjectPool<WeaponObject>(WeaponObject.class) {
            @Override
            protected WeaponObject newObject() {
                return new WeaponObject();
            }
        };
    }
}
