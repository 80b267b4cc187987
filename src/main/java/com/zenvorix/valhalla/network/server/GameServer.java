/*
 * Runs the host side of a match. The constructor builds the world context, snapshot sender, info
 * scheduler and host limiter. start2 opens the main server, optionally a LAN server, and attaches
 * ServerConnectionListener, which routes received messages. startGame launches the world update
 * thread plus two fixed-rate timers, and stopServerWorld halts all three; onUpdate chains them to
 * rebuild the world. ConnectionTimeoutWatcher calls removeConnection for players gone too long,
 * and close announces shutdown, closes both servers and removes port mappings.
 */
package com.zenvorix.valhalla.network.server;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.esotericsoftware.kryonet.Connection;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.host.setup.ServerCloser;
import com.zenvorix.valhalla.host.setup.hooks.ResultListener;
import com.zenvorix.valhalla.host.setup.model.GameSettings;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameHolder;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.network.serialization.KryoRegistrar;
import com.zenvorix.valhalla.network.portmap.ServerRegistrar;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.network.worldupdate.ServerWorldUpdater;
import com.zenvorix.valhalla.network.worldupdate.UpdateTask;
import com.zenvorix.valhalla.network.kryo.KryoServer;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.update2.UpdateListener;
import com.zenvorix.valhalla.world.update2.UpdateThread;
import com.zenvorix.valhalla.world.update2.WorldContext;
import com.zenvorix.valhalla.world.update2.WorldUpdater;

import java.io.IOException;
import java.util.Arrays;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GameServer implements ConnectionRemovalListener, ConnectionProvider, CommandBufferHolder, MessageSender, UpdateListener {
	
	private static final String LOG_TAG = "g";

	public KryoServer server;
	
	public GameClient networkConfig;
	
	/**
	 * LAN server
	 */
	private KryoServer lanServer;
	
	/**
	 * Set for the whole of onUpdate, so a nested call during a reset returns at once instead of
	 * rebuilding the world again.
	 */
	private boolean resetting = false;
	
	public MapManager mapManager;
	
	public GameHolder game;
	
	private SpriteLibrary spriteLibrary;
	
	public AchievementManager achievementManager;
	
	/**
	 * The same instance is handed to HostLimiter, so the restored preferences are what it sees.
	 */
	private GameSettings queueSettings;
	
	private UpnpPortMapper portMapper;
	
	public TargetManager commandRouter;
	
	public NameProvider nameSource;
	
	public TeamColors gameState;
	
	public CommandBuffer commandBuffer;
	
	public WorldContext worldManager;
	/**
	 * sends game snapshots to clients
	 */
	public ServerWorldUpdater snapshotSender;
	private GameInfoScheduler infoSender;
	
	public HostLimiter hostLimiter;
	
	public ServerRegistrar mapLoader;
	
	public ZipArchiver archiver;
	
	public ConnectionTimeoutWatcher timeoutWatcher;
	
	public GameServer(GameHolder game, NameProvider nameSource, AddressSource addressSource, MapManager mapManager, AchievementManager achievementManager, ResultListener resultListener, UpnpPortMapper portMapper, SoundManager soundManager, SpriteLibrary spriteLibrary) {
		super();
		this.mapManager = mapManager;
		this.game = game;
		this.spriteLibrary = spriteLibrary;
		this.achievementManager = achievementManager;
		
		queueSettings = new GameSettings(mapManager);
		this.portMapper = portMapper;
		
		// restore the saved map queue settings
		GameSettings queueSettings = this.queueSettings;
		Preferences preferences = Gdx.app.getPreferences("GAMEMAPQUEUEPROPERTIESNEW");
		// A missing key gives "", and "".split(",") yields one empty element, not an empty array.
		// For example, two names joined by a comma give a length of 2.
		String[] savedMaps = preferences.getString("key:savedqueuedmaps", "").split(",");
		queueSettings.names.clear();
		// Adds names unless the only element is the empty string, so an unset preference leaves
		// the queue empty.
		if (savedMaps.length > 1 || !savedMaps[0].isEmpty()) {
			queueSettings.names.addAll(Arrays.asList(savedMaps));
		}
		// Enum.valueOf throws IllegalArgumentException when the stored text names no constant,
		// which aborts construction.
		queueSettings.mode = GameMode.valueOf(preferences.getString("key:saveddefaultgamemode", GameMode.LASTMANSTANDING.name()));
		queueSettings.teamMode = TeamMode.valueOf(preferences.getString("key:saveddefaultteammode", TeamMode.ALLVSALL.name()));
		queueSettings.allowed = preferences.getBoolean("key:skipnonracemapsifonlyoneplayer", true);
		
		commandRouter = new TargetManager();
		this.nameSource = nameSource;
		gameState = new TeamColors();
		commandBuffer = new CommandBuffer();
		// worldManager must exist before createWorld and before the components below, which all
		// take it.
		worldManager = new WorldContext(commandRouter, this);
		
		worldManager.createWorld(this, game, spriteLibrary);
		snapshotSender = new ServerWorldUpdater(this, worldManager, game, this, commandRouter);
		infoSender = new GameInfoScheduler(this, game, worldManager);
		hostLimiter = new HostLimiter(worldManager, snapshotSender, this.queueSettings, mapManager, soundManager, spriteLibrary, this, achievementManager);
		mapLoader = new ServerRegistrar(nameSource, addressSource, resultListener);
		
		archiver = new ZipArchiver(this);
		// Only constructed here; the thread is started in start2.
		timeoutWatcher = new ConnectionTimeoutWatcher(this);
	}

	/**
	 * Maps ports through portMapper. Parser, SAX and IO failures are printed and the server
	 * continues without throwing.
	 */
	public final void loadXml() {
		try {
			portMapper.mapPorts();
	    } catch (final ParserConfigurationException pce) {
	    	pce.printStackTrace();
	    } catch (final SAXException se) {
	    	se.printStackTrace();
	    } catch (final IOException ioe) {
	 		ioe.printStackTrace();
	 	}
	}
	
	/**
	 * updates model in a loop. sends updates at a lesser frequency
	 */
	public final synchronized void startGame() {
		WorldContext worldManager = this.worldManager;
		WorldUpdater updater = worldManager.updater;
		
		// A live update thread means the game already runs, so a second start throws before any
		// timer is touched.
		if (updater.thread != null) {
			throw new IllegalStateException("serverWorldUpdater is already active!");
		}
		updater.thread = new UpdateThread(updater.provider.getWorld(), UpdateThread.class.getSimpleName(), updater.listener);
		updater.thread.start();
		worldManager.world.running = true;
		
		ServerWorldUpdater sender = this.snapshotSender;
		if (sender.updateTask != null) {
            throw new IllegalStateException("sendGameStateTask cannot already exist! Call stopSendingGameSnapshots() first");
        }
        sender.updateTask = new UpdateTask(sender);
        
		// send to clients 20 times/second
        sender.timer.scheduleAtFixedRate(sender.updateTask, 0, 50);
        
        
        final GameInfoScheduler infoScheduler = this.infoSender;
        if (infoScheduler.sendTask != null) {
            throw new IllegalStateException("sendGameInfoTask cannot already exist! Call stopSendingGameSnapshots() first");
        }
        // Built fresh at each run from the current game and the world's playerCheckpoints, and
        // sent over UDP to all clients. Because getWorld() is read each time, a world rebuilt by
        // onUpdate is picked up without rescheduling.
        infoScheduler.sendTask = new TimerTask() {
			
			@Override
			public final void run() {
				Message gameInfoMessage = new Message();
				gameInfoMessage.setMessageType(MessageType.GAMEINFO);
				gameInfoMessage.setContent(infoScheduler.game.getGame().toGameInfo(infoScheduler.worldState.getWorld().worldState.playerCheckpoints));
				infoScheduler.messenger.send(gameInfoMessage);
			}
		};
		
        // send to clients twice a second
        infoScheduler.timer.scheduleAtFixedRate(infoScheduler.sendTask, 0, 500);
	}
	
	/**
	 * Stops the update thread and waits for it, then stops snapshots and cancels the info task,
	 * leaving the state that startGame's checks expect.
	 */
	public final void stopServerWorld() {
		Gdx.app.debug(LOG_TAG, "stopServerWorld");
		worldManager.updater.stopAndWait();
		snapshotSender.stopUpdates();
        infoSender.cancelTask();
	}
	
	/**
	 * Starts the timeout watcher before any server can report disconnects. Thread.start may run
	 * only once, so a second call throws IllegalThreadStateException.
	 */
	public final void start2(boolean skipLanServer) throws IOException {
		timeoutWatcher.start();
		if (!skipLanServer) {
			startLanServer();
		}
		startServer();
	}
	
	public final void close() {
		// The closing notice must go out over TCP before the servers are handed to ServerCloser,
		// while clients are still connected.
		sendServerClosing();
		
		new ServerCloser(lanServer).start();
		new ServerCloser(server).start();
        Gdx.app.debug(LOG_TAG, "server closed");
        
        mapLoader.stop();
        
        if (portMapper != null) {
        	try {
        		portMapper.removeAllMappings();
        	} catch (final IOException ioe) {
		 		ioe.printStackTrace();
		 	} catch (final SAXException se) {
		    	se.printStackTrace();
		    }
		}
        
        // The volatile flag ends the watcher loop after its current pass.
        timeoutWatcher.stopped = true;
	}
	
	/*
	 * SETUP
	 */
	private void startLanServer() throws IOException {
		lanServer = new KryoServer((byte) 0);
        lanServer.start();
        lanServer.bind(4481, 4458);
	}
	
	private void startServer() throws IOException {
		server = new KryoServer();
		// Registers message classes with the server's Kryo before start, so they are known before
		// any traffic.
		KryoRegistrar.register(server.getKryo());
        server.start();
        server.bind(4476, 4491);
        
        // set up listener
        ServerConnectionListener listener = new ServerConnectionListener(this);
        // The listener attaches after bind; until then, no messages are routed.
        server.addListener(listener);
	}

	/**
     * sends SERVERCLOSING message to all clients.
     */
	private void sendServerClosing() {
		Message end = new Message();
		end.setMessageType(MessageType.SERVERCLOSING);
		broadcastTcp(end);
	}
	
	/*
	 * DUTY
	 */
	
	private void broadcastTcp(Object message) {
		// Broadcasts over TCP for control messages that must arrive, like SERVERCLOSING and
		// WORLDTIMENEEDSRESET.
		server.sendToAllTCP(message);
	}
	
	@Override
	public final void send(Object message) {
		// Implements MessageSender over UDP to every client; the game-info task sends through it.
		server.sendToAllUDP(message);
	}
	
	@Override
	public final void sendTo(Object message, int connectionId) {
		server.sendToUDP(connectionId, message);
	}
	
	/**
	 * Per-connection TCP send, kept outside MessageSender.
	 */
	public final void sendTcp(Object message, int connectionId) {
		server.sendToTCP(connectionId, message);
	}

	@Override
	public final CommandBuffer getCommandBuffer() {
		return commandBuffer;
	}

	@Override
	public final Connection[] getConnections() {
		// Lists only the main server's connections, never the LAN server's.
		return server.getConnections();
	}

	@Override
	public final void onUpdate() {
		if (resetting) {
			return;
		}
		
		resetting = true;
		
		// The world is stopped before createWorld so no update thread or timer touches the data
		// being replaced. startGame then restarts them on the new world.
		stopServerWorld();
		
		// replace all world data:
		worldManager.createWorld(this, game, spriteLibrary);
		
		startGame();
		
		// when done, trigger all players to reset
		Message resetWorld = new Message();
		resetWorld.setMessageType(MessageType.WORLDTIMENEEDSRESET);
		// Sent only after the new world runs, so clients reset against live state.
		broadcastTcp(resetWorld);
		
		resetting = false;
	}

	@Override
	public final void removeConnection(int id) {
		HostLimiter limiter = this.hostLimiter;
		// Runs on the watcher thread under the lastSeen lock. It removes the player from the game
		// and marks the world sequence dirty.
		limiter.server.game.getGame().removePlayerById(id, gameState);
		limiter.world.getWorld().sequence.dirty = true;
	}
}
