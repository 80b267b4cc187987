/*
 * Bridges server events to GameServer. Disconnects of connections that belong to a game player are
 * time-stamped in the timeout watcher. Received Message objects are routed by connection id, and
 * connects are ignored.
 */
package com.zenvorix.valhalla.network.server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageRouter;

public final class ServerConnectionListener extends Listener {
	
	GameServer server;
	
	public ServerConnectionListener(GameServer server) {
		this.server = server;
	}

	@Override
	public final void disconnected(Connection disco) {
		GameServer server = this.server;
		
		// Only connections that own a player are stamped; others never reach the watcher.
		if (server.game.getGame().hasPlayer(disco.getID())) {
			long currentTime = System.currentTimeMillis();
			ConnectionTimeoutWatcher watcher = server.timeoutWatcher;
			int id = disco.getID();
			synchronized(watcher.lastSeen) {
				watcher.lastSeen.put(id, currentTime);
			}
		}
	}
	
	@Override
	public final void received(Connection connection, Object object) {
		try {
			if (object instanceof Message) {
				GameServer server = this.server;
				// Anything that is not a Message is dropped. Exceptions from routing are caught
				// and printed, so they never leave this listener.
				MessageRouter.route(connection.getID(), object, server);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void connected(Connection connection) {
	}
}
