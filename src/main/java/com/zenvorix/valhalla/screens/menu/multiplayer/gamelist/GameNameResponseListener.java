/*
 * Unpacks GAMENAMERESPONSE messages into a GameNameCallback call and ignores all other objects.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;

public class GameNameResponseListener extends Listener {
	
	private final GameNameCallback callback;
	private static final String TAG = "b";
	
	public GameNameResponseListener(final GameNameCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void received(final Connection c, final Object p) {
		try {
			if (p instanceof Message) {
				final Message message = (Message)p;
				if (message.getMessageType() == MessageType.GAMENAMERESPONSE) {
					// The content order is player count, map name, then game name. The address
					// comes from the connection's remote TCP endpoint, not from the message. A
					// malformed array throws into the catch, so nothing is reported.
					final Object[] content = (Object[])message.getContent();
					final int numPlayers = (Integer)content[0];
					final String mapName = (String)content[1];
					final String gameName = (String)content[2];
					callback.onGameName(gameName,c.getRemoteAddressTCP().getHostString(), mapName, numPlayers);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
