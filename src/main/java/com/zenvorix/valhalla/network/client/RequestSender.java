/*
 * Builds the client's requests to the server and sends them through NetworkClient. Spectate, race
 * reset and map requests go over TCP; all the others go over UDP. It also keeps a small amount of
 * request state: a spectate throttle, a flag that allows one map request at a time, and the token
 * of the latest server-time request. Map files arrive as chunks that appendMapChunk collects in
 * the map manager's ArchiveData, and finishMapDownload writes and imports them.
 */
package com.zenvorix.valhalla.network.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.a.archive.ArchiveData;
import com.zenvorix.valhalla.game.map.MapLoadTask;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.sprites.FighterLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterHolder;
import com.zenvorix.valhalla.world.unit.SessionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestSender {
	
	protected NetworkClient client;
	protected FighterLoader fighterLoader;
	private MapManager mapCache;
	private ClientWorldUpdaterHolder worldLoader;
	private SessionHolder gameWorld;
	private long lastSpectateRequest = -1;
	private boolean mapRequested = false;
	private String serverTimeToken = null;

	public RequestSender(SessionHolder gameWorld, NetworkClient client,
			MapManager mapCache, ClientWorldUpdaterHolder worldLoader,
			FighterLoader fighterLoader) {
		this.gameWorld = gameWorld;
		this.client = client;
		this.mapCache = mapCache;
		this.worldLoader = worldLoader;
		this.fighterLoader = fighterLoader;
	}
	
	public void requestSpectate(){
		// Nothing is sent without a local fighter or while its respawnX is positive. A repeat
		// within 1000 ms is dropped, e.g. requests at 10,000 and 10,800 ms send only the first,
		// while one at 11,001 ms is sent.
		if (gameWorld.getSession().getFighterWorld().localFighter == null){
			return;
		}
		if (gameWorld.getSession().getFighterWorld().localFighter.respawnX > 0){
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (lastSpectateRequest > 0 ){
			if (currentTime - lastSpectateRequest <= 1000L ){
				return;
			}
		}
		lastSpectateRequest = currentTime;
		
		Message message = new Message();
		message.setMessageType(MessageType.SPECTATEREQUEST);
		client.sendReliable(message);
	}
	
	public final void requestRaceReset() {
		Message message = new Message();
		message.setMessageType(MessageType.RESETRACEPLAYER);
		client.sendReliable(message);
	}

	public synchronized void requestMap(){
		// synchronized with the flag, so only the first call sends MAPREQUEST; finishMapDownload
		// clears the flag.
		if (mapRequested){
			return;
		}
		mapRequested = true;
		
		Message message = new Message();
		message.setMessageType(MessageType.MAPREQUEST);
		client.sendReliable(message);
	}

	public void sendPlayerInfo(String playerName, String skin) {
		Message message = new Message();
		message.setMessageType(MessageType.PLAYERINFO);
		Player player = new Player();
		// Sends the previous connection's id (-1 on first use), then stores the current id for
		// next time. Connecting as 5 sends -1, and a reconnect as 8 then sends 5.
		player.setId(client.pendingConnectionId);
		client.pendingConnectionId = client.connectionId;
		player.setName(playerName);
		player.setSkin(skin);
		message.setContent(player);
		client.send(message);
	}

	public void requestJoinTeam(int index) {
		String skin = FighterLoader.getSkinName();
		
		Message message = new Message();
		message.setMessageType(MessageType.JOINTEAMREQUEST);
		message.setContent(new Object[]{index, skin });
		client.send(message);
	}

	public void requestLeaveTeam() {
		Message message = new Message();
		message.setMessageType(MessageType.LEAVETEAMREQUEST);
		message.setContent(null);
		client.send(message);
	}

	public final void requestRestartGame() {
		Message message = new Message();
		message.setMessageType(MessageType.RESTARTGAMEREQUEST);
		message.setContent(null);
		client.send(message);
	}

	public void requestNextMap() {
		Message message = new Message();
		message.setMessageType(MessageType.NEXTMAPREQUEST);
		message.setContent(null);
		client.send(message);
	}

    public void requestServerTime(){
    	// A fresh token for each request lets handleServerTime ignore replies to older requests.
    	String token = UUID.randomUUID().toString();
    	serverTimeToken = token;
    	
    	Message message = new Message();
    	message.setMessageType(MessageType.SERVERTIMEREQUEST);
    	message.setContent(new Object[]{gameWorld.getSession().getSimulationTime(), token });
    	client.send(message);
    }
    
    public void handleServerTime(Object[] data){
    	// data must be [echoed local time, token, server time]. A reply whose token is not the
    	// latest is ignored.
    	String retrievedToken = (String)data[1];
    	if (!retrievedToken.equals(serverTimeToken)){
    		return;
    	}
    	float oldTime = (float)data[0];
    	float currentTime = gameWorld.getSession().getSimulationTime();
    	float serverTimeNow = (float)data[2];
    	
    	// offset between server time and local time, corrected by half of the ping time
    	float halfPing = (currentTime - oldTime) / 2f;
    	// Example: a request sent at local 10.0, a reply at 10.2 and a server time of 50.0 give
    	// halfPing 0.1 and an offset of 39.9. Adding the local time again yields 50.1 as the
    	// updater's pending sync time.
    	float estimatedServerTimeNow = serverTimeNow - currentTime + halfPing;
    	
    	// add the current time
    	estimatedServerTimeNow = gameWorld.getSession().getSimulationTime() + estimatedServerTimeNow;
    	
    	worldLoader.getUpdater().context.pendingSyncTime = estimatedServerTimeNow;
    }

	/**
	 * Complete the map download by writing the received chunks to a map file
	 */
	public void finishMapDownload(String uniqueMapName, SpriteLibrary spriteLibrary) {
		final ArchiveData m = mapCache.controller;

		// Acts only after chunks have arrived. The chunks are detached and loaded is cleared
		// first, so any later append starts a new download.
		if (m.loaded) {
			// Take the received chunks and clear them, preventing any more writes
			final List<byte[]> path = m.chunks;
			m.chunks = null;
			m.loaded = false;
			// Write the file
			MapManager mr = m.mapManager;
			String newFilePath = mr.importMap(uniqueMapName, MapManager.writeFile(path, uniqueMapName), true, true);
			// A null path means the import produced no file, and nothing is loaded. Otherwise the
			// map is loaded on the libGDX application thread.
			if (newFilePath != null) {
				FileHandle zipped = Gdx.files.local(newFilePath);
				Gdx.app.postRunnable(new MapLoadTask(mr, zipped, spriteLibrary));
			}
		}
		// Cleared even when no download was in progress, so requestMap can send again.
		mapRequested = false;
	}

	/**
	 * Appends data read from the network to the received map chunks, which
	 * will become the map file itself when complete
	 */
	public void appendMapChunk(byte[] data) {
		ArchiveData m = mapCache.controller;
		// The first chunk of a download starts a fresh list; later chunks are added in arrival
		// order.
		if (!m.loaded) {
			m.chunks = new ArrayList<>();
			m.loaded = true;
		} else {
			if (m.chunks == null) {
				m.chunks = new ArrayList<>();
			}
		}
		m.chunks.add(data);
	}
}
