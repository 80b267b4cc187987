/*
 * Hosts a game inside this process. createGame loads and validates the map, builds a game session
 * from the chosen modes and the stored round time, then creates, configures and starts a
 * GameServer and reports the session through the callback. startServer then creates the local
 * GameClient, hands it to the server and connects it over loopback on a background thread.
 * closeGame tears down the server and the client, and getName supplies the lobby name shown for
 * the host. callback and sessionSource must be assigned before createGame, and createGame must run
 * before startServer.
 */
package com.zenvorix.valhalla.host.setup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSessionFactory;
import com.zenvorix.valhalla.game.GameHolder;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.ErrorListener;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.host.setup.hooks.ResultListener;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.server.NameProvider;
import com.zenvorix.valhalla.scenario.networked.ThrottledSyncServer;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class GameHost
        implements SessionSource, NameProvider {
    private static final String TAG = "e";
    private final MapManager mapLibrary;
    private final AchievementManager achievementManager;
    private final UpnpPortMapper portMapper;
    private final SpriteLibrary assets;
    private final SoundManager soundManager;
    public GameServer gameServer;
    /**
     * Must be set before createGame, which calls it synchronously once the game has started.
     */
    public GameCallback callback;
    /**
     * Must be assigned before createGame, which passes it to GameServer.
     */
    public ResultListener sessionSource;
    /**
     * The local player's client, created by startServer and returned through getSession.
     */
    public GameClient session;
    private boolean internet;


    public GameHost(final MapManager mapLibrary, final AchievementManager achievementManager, final UpnpPortMapper portMapper,
                    final SpriteLibrary assets, final SoundManager soundManager) {
        this.mapLibrary = mapLibrary;
        this.achievementManager = achievementManager;
        this.portMapper = portMapper;
        this.assets = assets;
        this.soundManager = soundManager;
    }

    /**
     * Creates a new game.
     *
     * @param isInternet	whether the game is hosted over the internet
     * @param map			Map to use
     * @param isNetworkGame whether the server gets a ThrottledSyncServer
     * @param gameMode		game mode, must be allowed by the map
     * @param teamMode	team mode, TEAMS only with last man standing or deathmatch
     * @param advertise     passed on when starting the server
     * @throws MapException game mode or team mode is not allowed
     */
    public final void createGame(final boolean isInternet, final GameMap map, final boolean isNetworkGame,
                                 final GameMode gameMode, final TeamMode teamMode,
                                 final boolean advertise)
            throws MapException, IOException {
        Gdx.app.debug(TAG, "createGame - internet: " + isInternet);

        internet		= isInternet;

        final Preferences pref = Gdx.app.getPreferences("DEFAULT_PREFERENCES");

        // The map is loaded before its game modes are checked and before the session is built from
        // it.
        map.load2(true, soundManager, assets);

        // check if allowed game mode
        List<GameMode> gameModeList = Arrays.asList(map.gameModes);

        // A mode missing from the map's list fails first. TEAMS is then accepted only with
        // LASTMANSTANDING or DEATHMATCH, so TEAMS with any other mode throws MapException before
        // anything is created.
        if (!gameModeList.contains(gameMode)) {
            throw new MapException("Game mode is not allowed for map " + gameMode + ": " + gameModeList);
        } else {
            if(teamMode == TeamMode.TEAMS) {
                if(!gameMode.equals(GameMode.LASTMANSTANDING) && !gameMode.equals(GameMode.DEATHMATCH)) {
                    throw new MapException("team mode " + teamMode + ": is not allowed for " + gameMode);
                }
            }
        }

        // The round time defaults to 10 when the preference is absent; RoundTimeListener writes
        // this same key.
        final int roundTime = pref.getInteger("key:roundtime", 10);

        final GameHolder game = new GameHolder();
        // The stored round time is multiplied by 60 before it reaches the session, so the default
        // 10 becomes 600.
        final GameSession gameSession	= GameSessionFactory.create(
                mapLibrary,
                gameMode,
                teamMode,
                roundTime * 60,
                map);
        game.setGame(gameSession);

        // The host passes itself to the server, together with the sessionSource listener, which
        // must already be assigned.
        gameServer									= new GameServer(
                game,
                this,
                new AddressSource(null),
                mapLibrary,
                achievementManager,
                sessionSource,
                portMapper,
                soundManager,
                assets
        );

        // Only network games get a throttled sync sender, and it is attached before start2 runs.
        if (isNetworkGame) {
            gameServer.snapshotSender				= new ThrottledSyncServer(
                    gameServer,
                    gameServer.worldManager,
                    game,
                    gameServer,
                    gameServer.commandRouter
            );
        }

        gameServer.start2(advertise);

        // Internet hosting also starts the map loader and loads XML, after start2 and before
        // startGame.
        if (isInternet) {
            gameServer.mapLoader.start();

            gameServer.loadXml();
        }

        gameServer.startGame();

        // Reports the session held by the holder, so the callback sees the same instance the
        // server was given.
        callback.onGameReady(game.getGame());
    }

    /**
     * Creates the local client and connects it to the hosted game.
     *
     */
    public final void startServer(HostCallbacks hostCallbacks, VolumeListener vl, final ErrorListener errorListener,
                                  boolean p, boolean q) {
        // Requires createGame to have set controller, which receives this client below.
        session						= new GameClient(
                PlayerNameStore.getPlayerName(achievementManager),
                assets.fighterLoader,
                soundManager,
                mapLibrary.stringCallback,
                achievementManager,
                hostCallbacks,
                assets,
                vl,
                errorListener,
                p,
                q,
                true
        );
        // Needs gameServer from createGame; the server receives this client before the connection
        // attempt starts.
        gameServer.networkConfig	= session;


        // Connecting runs on a new thread so the caller is not blocked. A failure is only printed,
        // and no listener is told of it.
        new Thread() {
            public void run() {
                // Loopback, because the server runs in this same process.
                final String ip					= "127.0.0.1";
                try {
                    session.getNetworkClient()
                            .connect(ip);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    private void releaseController() {
        if(null != gameServer) {
            gameServer.stopServerWorld();
        }
    }

    /**
     * The server is closed and its world stopped before the fields are cleared. A second call
     * finds both fields null and does nothing.
     */
    public final void closeGame() {
        if (null != gameServer) {
            gameServer.close();
        }

        releaseController();
        gameServer			= null;

        if (null != session) {
            session.close();
            session			= null;
        }
    }

    @Override
    public final GameClient getSession() {
        return session;
    }

    @Override
    public final String getName() {
        // Builds the possessive for the lobby name. A name ending in s, z or x (either case) gets
        // only an apostrophe, so "Alex" gives Alex' game and "Anna" gives Anna's game. The name
        // must be non-empty because its last character is read.
        final String hisName = PlayerNameStore.getPlayerName(achievementManager);
        final int len = hisName.length() - 1;
        if (hisName.charAt(len) == 's'
                || hisName.charAt(len) == 'S'
                || hisName.charAt(len) == 'z'
                || hisName.charAt(len) == 'Z'
                || hisName.charAt(len) == 'x'
                || hisName.charAt(len) == 'X') {
            return hisName + "' game";
        } else {
            return hisName + "'s game";
        }
    }
}
