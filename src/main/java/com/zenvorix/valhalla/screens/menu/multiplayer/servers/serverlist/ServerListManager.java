/*
 * Keeps known servers keyed by address, with one Pinger thread per server. updateServers merges a
 * fresh list and drops servers that PingTracker has seen missing for 40 seconds. It passes every
 * listed server through addServer, which starts a pinger only for new addresses. Pingers write
 * their results back through updatePing and report failures through onPingFailed.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.pinger.Pinger;
import com.zenvorix.valhalla.pinger.PingFailedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListManager implements PingFailedListener {
	
	private static final String TAG = "b";
		
	public final Map<String, ServerInfo> servers = new HashMap<String, ServerInfo>();
	private final Map<String, Pinger> pingers = new HashMap<String, Pinger>();
	private final PingTracker pingTracker;
	
	public ServerListManager() {
		pingTracker = new PingTracker();
	}
	
	public final void addServer(final ServerInfo server, final boolean ping) {
		// For a known address only the name may change, and only when the stored name is null,
		// empty or just the address. No second pinger is started.
		if (servers.containsKey(server.address)) {
			final ServerInfo oldData = servers.get(server.address);
			if ("".equals(oldData.name) || oldData.name == null || oldData.name.equals(oldData.address)) {
				oldData.name = server.name;
			}
		} else {
			servers.put(server.address, server);
			if (ping) {
				startPinger(server);
			}
		}
	}
	
	private void startPinger(final ServerInfo ip) {
		final Pinger pinger = new Pinger(this, ip, this);
		synchronized (pingers) {
			pingers.put(ip.address, pinger);
		}
		pinger.start();
	}
	
	private void stopPinger(final String ip) {
		synchronized (pingers) {
			final Pinger pinger = pingers.get(ip);
			if (pinger != null) {
				pinger.running = false;
			}
			// The pinger is only flagged to stop and leaves after its current sleep, but its map
			// entry is dropped at once.
			pingers.remove(ip);
		}
	}
	
	private void removeServer(final String ip) {
		if (servers.containsKey(ip)) {
			servers.remove(ip);
			stopPinger(ip);
		}
	}
	
	public final void removeAllServers() {
		synchronized (servers) {
			// Keys are copied first because removeServer changes the map, and removing while
			// iterating keySet would throw ConcurrentModificationException; tbdRemoved below
			// exists for the same reason.
			final List<String> ips = new ArrayList<String>();
			ips.addAll(servers.keySet());
			for (final String ip : ips) {
				removeServer(ip);
			}
		}
	}
	
	public final void updatePing(final String ip, final long time, final int numPlayers, final String mapName) {
		// Pinger threads call this, hence the lock on servers. An address that was already removed
		// is ignored.
		synchronized (servers) {
			final ServerInfo data = servers.get(ip);
			if (data != null) {
				data.pingMillis = time;
				data.mapName = mapName;
				data.playerCount = numPlayers;
			}
		}
	}
	
	public final void updateServers(final List<ServerInfo> list) {
		synchronized (servers) {
			// Move to a map
			final Map<String, ServerInfo> serversMap = new HashMap<String, ServerInfo>();
			// Needs a map so you can look up by ip address
			for (final ServerInfo data : list) {
				// If an address appears twice in the list, the last entry is kept.
				serversMap.put(data.address, data);
			}
			final List<String> tbdRemoved = new ArrayList<String>();
			// Loop through and compare current servers to new list
			for (final String ip : servers.keySet()) {
				// If it no longer shows up, see if we should have seen it
				if (!serversMap.containsKey(ip)) {
					// For example, a server first missing at t=0 is recorded and kept. On a later
					// call at t=45 s, more than 40 s have passed, so it is listed for removal.
					if (!pingTracker.updateLastSeen(ip)) {
						tbdRemoved.add(ip);
					}
				}
			}
			// Any that we should have seen by now but didn't get response from, remove
			for (final String ip : tbdRemoved) {
				removeServer(ip);
			}
			// Add ping for all the servers in the response
			for (final ServerInfo data : serversMap.values()) {
				addServer(data, true);
			}
		}
	}
	
	public final void pauseAllPingers() {
		synchronized (pingers) {
			for (final Pinger pinger : pingers.values()) {
				pinger.paused = true;
			}
		}
	}
	
	public final void resumeAllPingers() {
		synchronized (pingers) {
			for (final Pinger pinger : pingers.values()) {
				pinger.paused = false;
			}
		}
	}

	@Override
	public final void onPingFailed(final String ip) {
		Gdx.app.debug(TAG, "pinger failed " + ip);
		// Only the pinger entry is dropped. The server stays listed with the failure ping that the
		// Pinger stored before calling this.
		stopPinger(ip);
	}
}
