/*
 * Wires up and drives the client side of a session. The constructor builds the map manager,
 * session syncer, world, network client and request sender, and the network client's connect
 * callback starts the cycle. On connect the client sends player info, rebuilds the world and
 * starts two timers: one samples input into the session's command buffer, and an InputDispatcher
 * drains that buffer to the server. resync and reloadGame tear down and restart that pipeline in a
 * fixed order. close sends a leaving message, stops everything and frees map textures on the
 * application thread.
 */
package com.zenvorix.valhalla.network.client;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.GameInfo;
import com.zenvorix.valhalla.game.GameSessionSyncer;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.map.ErrorListener;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.sampling.CommandSampler;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.screens.ScreenListener;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.FighterLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterHolder;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.unit.Unit;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Client side of a game session, handling the lifecycle of the game
 */
public class GameClient implements ScreenListener, ErrorHandler, TickListener {

    private static final String TAG = "e";
    // Period between two input samples, in seconds
    public static final double SAMPLE_PERIOD_SECONDS = PhysicsConstants.TIME_STEP * 1.05F;
    protected InputDispatcher dispatcher;
    protected TimerTask samplingTask;
    private ClientListener clientListener;
    private GameCallback uiCallback;
    /**
     * Set by the first close(); later close calls only stop the world loader. NetworkClient reads
     * it on disconnect to choose between giving up and reconnecting.
     */
    private boolean closed = false;
    /**
     * Guards reloadGame against re-entry while a reload is still running.
     */
    private boolean reloading = false;
    public boolean spectatorMode = false;
    public boolean debugMode = false;
    public boolean localGame;
    protected SoundManager soundManager;
    private ErrorListener errorListener;
    protected FighterLoader fighterLoader;
    protected AchievementManager achievementManager;
    protected SpriteLibrary spriteLibrary;
    protected Timer delayTimer;
    protected Timer samplingTimer;
    protected CommandSampler commandSampler;
    MapManager mapRepository;
    protected GameSessionSyncer game;
    protected String playerName;
    protected Unit worldManager;
    protected NetworkClient networkClient;
    protected ClientWorldUpdaterHolder worldLoader;
    protected RequestSender requests;

    public GameClient() {
    }

    public GameClient(String hostId, FighterLoader fighterLoader, SoundManager soundManager, StringCallback stringCallback, AchievementManager achievementManager, HostCallbacks worldCallback, SpriteLibrary spriteLibrary, VolumeListener volumeListener, ErrorListener errorListener, boolean local, boolean spectate, boolean debug) {
        this.spectatorMode = spectate;
        this.debugMode = debug;
        this.localGame = local;
        this.soundManager = soundManager;
        this.errorListener = errorListener;
        this.fighterLoader = fighterLoader;
        this.achievementManager = achievementManager;
        this.spriteLibrary = spriteLibrary;

        // close cancels both timers, and a cancelled java.util.Timer rejects new tasks, so a
        // closed client cannot restart sampling or delayed requests.
        this.delayTimer = new Timer();
        this.samplingTimer = new Timer();

        // Create a new inputsampler;
        commandSampler = new CommandSampler(new InputState());

        this.mapRepository = new MapManager(stringCallback, achievementManager, spriteLibrary, errorListener, soundManager);
        this.game = new GameSessionSyncer(mapRepository);

        this.playerName = hostId;

        this.worldManager = new Unit(worldCallback, volumeListener, spriteLibrary, game);
        // Passes this client as both error handler and game, so connection events and errors come
        // back to onConnected, close and onError.
        this.networkClient = new NetworkClient(this, this);

        this.worldLoader = new ClientWorldUpdaterHolder();
        this.requests = new RequestSender(worldManager, networkClient, mapRepository, worldLoader, fighterLoader);
    }

    public void setCallback(GameCallback u) {
        this.uiCallback = u;
    }

    public void scheduleServerTimeRequest() {
        TimerTask t = new TimerTask() {
            @Override
            public final void run() {
                requests.requestServerTime();
            }
        };
        // Sends one server-time request 1000 ms from now; purge drops cancelled tasks from the
        // timer queue.
        delayTimer.schedule(t, 1000L);
        delayTimer.purge();
    }

    /**
     * synchronized plus the reloading flag make a reload that starts during another reload return
     * at once. Order matters: stopWorldLoader clears the sampling task, because startDispatching
     * would throw if one were still set.
     */
    public synchronized void reloadGame() {
        if (reloading)
            return;
        reloading = true;
        stopWorldLoader();
        loadWorld();
        startDispatching();
        requests.requestServerTime();
        this.worldManager.getMap().onHostStopped();

        reloading = false;
    }

    public void startInputSampling() {
        // Only one sampling task may exist, so stopInputSampling must run before this is called
        // again.
        if (samplingTask != null) {
            throw new IllegalStateException("InputSamplingTimerTask is already active!");
        }
        samplingTask = new TimerTask() {
            @Override
            public final void run() {
                InputCommand c = commandSampler.sample(worldManager.getSession().getSimulationTime());
                queueCommand(c);
            }
        };

        // The period is cut to whole milliseconds, e.g. a 0.0168 s period is scheduled as 16 ms.
        // Sampling begins after 1000 ms and then repeats at a fixed rate.
        long frequency = (long) (1000D * SAMPLE_PERIOD_SECONDS);
        //clientside sampling
        samplingTimer.scheduleAtFixedRate(samplingTask, 1000L, frequency);
        samplingTimer.purge();
    }

    public void queueCommand(InputCommand c) {
        // Samples are dropped, not kept, unless a session exists and the synced game is RUNNING,
        // so input outside play never reaches the dispatcher.
        if (worldManager.getSession() != null && (game.getGame() != null && game.getGame().getState() == GameState.RUNNING)) {
            worldManager.getSession().getInputCommandBuffer().addCommand(c);
        }
    }

    public final void startDispatching() {
        // Because sampling starts here, callers must have stopped sampling first. Any existing
        // dispatcher is stopped and replaced, so this field holds only one running dispatch timer.
        startInputSampling();
        if (dispatcher != null) {
            dispatcher.stop();
            dispatcher = null;
        }
        dispatcher = new InputDispatcher(worldManager, networkClient);
        dispatcher.start();
    }

    public void loadWorld() {
        worldManager.start(soundManager, networkClient.connectionId);
        worldLoader.startUpdater(worldManager, game, achievementManager, worldManager.getPath(), mapRepository, localGame);
    }

    public final void stopWorldLoader() {
        worldLoader.stopUpdater();
        stopInputSampling();
    }

    public void close() {
        // A repeated close only stops the world loader again. The leaving message, dispatcher
        // stop, texture release and timer cancellation happen only on the first call.
        if (closed) {
            Gdx.app.debug(TAG, "already closed game client, not closing again");
            stopWorldLoader();
            return;
        } else {
            Gdx.app.debug(TAG, "closing game client");
        }
        // The leaving notice uses the reliable TCP path.
        Message m = new Message();
        m.setMessageType(MessageType.CLIENTLEAVING);
        networkClient.sendReliable(m);
        closed = true;
        if (dispatcher != null) {
            dispatcher.stop();
        }
        networkClient.startClient();

        // Textures are freed in a runnable posted to the libGDX application thread, where GL
        // resources must be disposed. Each map's screenshot texture is disposed and its reference
        // cleared before the list is emptied.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                MapManager mr = mapRepository;
                Iterator mapIter = mr.maps.iterator();
                while (mapIter.hasNext()) {
                    GameMap map = (GameMap) mapIter.next();
                    map.release();
                    map.screenshot.getRegion().getTexture().dispose();
                    map.screenshot = null;
                }
                mr.maps.clear();
            }
        });
        stopWorldLoader();
        delayTimer.cancel();
        samplingTimer.cancel();
    }

    /**
     * close runs first, so the listener hears of the shutdown only after the client has stopped.
     */
    public void exit() {
        close();
        if (clientListener != null) {
            clientListener.onShutdown();
        }
    }

    /**
     * When no task is active, the task is left alone. The sampler's id counter is still reset, so
     * the next sampling run numbers its commands from 0.
     */
    protected void stopInputSampling() {
        if (samplingTask != null) {
            samplingTask.cancel();
            samplingTimer.purge();
            samplingTask = null;
        }
        commandSampler.nextId = 0;
    }

    /**
     * Called from NetworkClient.connected. It sends the player's name and skin, rebuilds the world
     * pipeline, then schedules a server-time request 1000 ms later.
     */
    final void onConnected() {
        // Send the players name and other info
        requests.sendPlayerInfo(playerName, FighterLoader.getSkinName());
        resync();
        scheduleServerTimeRequest();
    }

    public void resync() {
        // Keeps the clock offset across the rebuild. It is read from the session before the
        // restart (0 if there is no session) and written onto the session that exists afterwards.
        float oldOffset = worldManager.getSession() != null ? worldManager.getSession().serverTimeOffset : 0;
        stopWorldLoader();
        loadWorld();
        startDispatching();
        worldManager.getSession().serverTimeOffset = oldOffset;
    }

    public final GameSessionSyncer getGame() {
        return game;
    }

    public void joinGame(GameInfo game) {
        // Syncs only when a map with that hash is found locally. Otherwise a map download is
        // requested, and RequestSender sends that request only once until finishMapDownload runs.
        GameMap m = mapRepository.findMap(game.getMapHash());
        if (m != null) {
            this.game.sync(game, soundManager, this, spriteLibrary);

            if (uiCallback != null) {
                return;
            }
        } else {
            //player does not have the map, request it
            requests.requestMap();
        }
    }

    public CommandSampler getCommandSampler() {
        return commandSampler;
    }

    public void setCommandSampler(CommandSampler commandSampler) {
        this.commandSampler = commandSampler;
    }

    public boolean isClosed() {
        return closed;
    }

    public MapManager getMapRepository() {
        return mapRepository;
    }

    public ClientListener getOverlay() {
        return clientListener;
    }

    public void setClientListener(ClientListener listener) {
        this.clientListener = listener;
        // The network client gets the same listener, so connection status and close events reach
        // it too.
        this.networkClient.listener = listener;
    }

    @Override
    public void onActionIndex(int selectedIndex) {
        requests.requestJoinTeam(selectedIndex);
    }

    @Override
    public void onAction() {
        requests.requestLeaveTeam();
    }

    public Unit getWorldManager() {
        return worldManager;
    }

    @Override
    public void onError(Exception exc) {
        networkClient.startClient();
        uiCallback.onError(exc);
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public RequestSender getRequests() {
        return requests;
    }

    public ClientWorldUpdaterHolder getWorldLoader() {
        return worldLoader;
    }

    @Override
    public void tick() {
        worldManager.getMap().onHostStopped();
    }

    //GETTERS/SETTERS
    public final SpriteLibrary getFileCallback() {
        return spriteLibrary;
    }

    public final void setWorldManager(Unit worldManager) {
        this.worldManager = worldManager;
    }

    public final void setWorldLoader(ClientWorldUpdaterHolder worldLoader) {
        this.worldLoader = worldLoader;
    }
}
