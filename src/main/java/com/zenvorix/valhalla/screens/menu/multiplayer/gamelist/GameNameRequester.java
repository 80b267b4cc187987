/*
 * Asks one server for its game name on a separate thread. The constructor prepares and starts a
 * network client whose replies go to GameNameResponseListener. run connects to the address and
 * sends a GAMENAMEREQUEST. When the reply arrives, onGameName passes the details to the caller's
 * callback and then hands the same client to a GameSessionStarter.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import com.zenvorix.valhalla.network.kryo.KryoClient;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.network.serialization.KryoRegistrar;
import com.zenvorix.valhalla.lobby.connect.GameSessionStarter;

import java.io.IOException;
import java.net.InetAddress;

public class GameNameRequester extends Thread implements GameNameCallback {

	private final KryoClient client;
	private final InetAddress address;
	private static final String TAG = "c";
	private final GameNameCallback callback;
	
	public GameNameRequester(final InetAddress address, final GameNameCallback callback) {
		this.address = address;
		client = new KryoClient(2048, 2048);
		KryoRegistrar.register(client.getKryo());
		this.callback = callback;
		client.addListener(new GameNameResponseListener(this));
		client.start();
	}
	
	@Override
	public void run() {
		try {
			final String ip = address.getHostAddress();
			// Same ports as Pinger. The reply comes later on the client's thread, and a failed
			// connect is printed and the client stopped, so the callback never fires.
			client.connect(5000, ip, 4476, 4491);
			final Message message = new Message();
			message.setMessageType(MessageType.GAMENAMEREQUEST);
			client.sendTCP(message);
		} catch (final IOException e) {
			e.printStackTrace();
			client.stop();
		}
	}
	
	@Override
	public final void onGameName(final String gameName, final String address, final String mapName, final int numPlayers) {
		// The caller's callback runs first, before the starter receives the client that carried
		// the reply. Both run on the thread that delivers the reply, not on this one.
		callback.onGameName(gameName, address, mapName, numPlayers);
		final GameSessionStarter starter = new GameSessionStarter(client);
		starter.start();
	}

}
