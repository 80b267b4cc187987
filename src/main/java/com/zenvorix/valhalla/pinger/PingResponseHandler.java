/*
 * Forwards PINGRESPONSE messages to a PingResponseListener as a player count and a map name, and
 * ignores every other object.
 */
package com.zenvorix.valhalla.pinger;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;

public final class PingResponseHandler extends Listener {

	private final PingResponseListener callback;

	public PingResponseHandler(final PingResponseListener callback) {
		this.callback = callback;
	}

	@Override
	public final void received(final Connection c, final Object p) {
		try {
			if (p instanceof Message) {
				final Message message = (Message) p;
				if (message.getMessageType() == MessageType.PINGRESPONSE) {
					// Index 0 must hold an Integer count and index 1 the map name. A wrong type or
					// a short array throws into the catch below, so the callback is skipped.
					final Object[] content = (Object[]) message.getContent();
					final int numPlayers = (Integer) content[0];
					final String mapName = (String) content[1];
					callback.onPingResponse(numPlayers, mapName);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
