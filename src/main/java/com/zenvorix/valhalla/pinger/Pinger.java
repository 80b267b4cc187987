/*
 * Measures round-trip time to one server on its own thread and stores it in a ServerListManager.
 * The constructor prepares and starts the network client. run connects, then repeatedly sends a
 * ping request and sleeps for pingInterval until running is cleared. Replies reach onPingResponse
 * through PingResponseHandler, which times them against pingSentAt, adjusts the interval and
 * stores the result. A failed connection stores a ping of 9999 or 99999 and notifies the
 * PingFailedListener.
 */
package com.zenvorix.valhalla.pinger;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.network.kryo.KryoClient;
import com.zenvorix.valhalla.network.serialization.KryoRegistrar;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerListManager;

import java.io.IOException;
import java.net.UnknownHostException;

public class Pinger extends Thread implements PingResponseListener {

	private static final String TAG = "e";
	/**
	 * Cleared to end the loop, either here after three sends or by ServerListManager. The thread
	 * still finishes its current sleep and any paused wait before it closes the client.
	 */
	public boolean running = true;
	public boolean paused = false;
	private volatile long pingInterval = 30000;

	private volatile long pingSentAt;
	private final ServerListManager serverList;
	private int retriesLeft = 3;
	private final KryoClient client;
	private final PingFailedListener failListener;
	private ServerInfo ip;

	public Pinger(final ServerListManager sl, final ServerInfo ipd, final PingFailedListener listener) {
		serverList = sl;
		failListener = listener;
		client = new KryoClient(2048, 2048);
		ip = ipd;
		Gdx.app.debug(TAG, "got this IP: : " + ip.address);
		KryoRegistrar.register(client.getKryo());
		client.addListener(new PingResponseHandler(this));
		client.start();
	}

	@Override
    public void run() {
    	try {
    		Gdx.app.debug(TAG, "connecting to ip: " + ip.address);
    		client.connect(5000, ip.address, 4476, 4491);
    		while (running) {
    			pingSentAt = System.currentTimeMillis();
    			final Message message = new Message();
    			message.setMessageType(MessageType.PINGREQUEST);
    			client.sendTCP(message);
    			// Stops after a fixed number of pings
    			retriesLeft--;
    			if (retriesLeft <= 0) {
    				running = false;
    			}
    			try {
					Thread.sleep(pingInterval);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
    			// While paused, the flag is rechecked only every 30 seconds, so a resume can take
    			// up to that long to be noticed.
    			while (paused) {
    				try {
						Thread.sleep(30000);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		}
    		client.close();
    	} catch (final UnknownHostException e2) {
    		e2.printStackTrace();
    		// UnknownHostException is a subclass of IOException, so it must be caught first. The
    		// two failures are told apart by the ping stored: 99999 versus 9999.
    		serverList.updatePing(ip.address, 99999, 0, "????");
    		client.close();
    		running = false;
    		failListener.onPingFailed(ip.address);
    	} catch (final IOException e) {
    		e.printStackTrace();
    		serverList.updatePing(ip.address, 9999, 0, "????");
    		client.close();
    		running = false;
    		failListener.onPingFailed(ip.address);
    	}
    }
    
    @Override
    public final void onPingResponse(final int numPlayers, final String mapName) {
		// pingSentAt holds the time of the latest request, so a reply that arrives after a newer
		// request was sent is measured from that newer one.
		final long ping = System.currentTimeMillis() - pingSentAt;
		// Slow servers are pinged less often
		if (ping > 9000) {
			// The checks are not exclusive. A 10000 ms reply adds 1,800,000 plus 60,000, a 500 ms
			// reply adds 60,000, and 300 ms or less resets the interval to 30,000. A change that
			// arrives during a sleep applies from the next sleep.
			pingInterval += 1800000;
		}
		if (ping > 300) {
			pingInterval += 60000;
		}
		if (ping <= 300) {
			pingInterval = 30000;
		}
		Gdx.app.debug(TAG, "got ping" + ping + ":" + numPlayers + ":" + mapName);
		serverList.updatePing(ip.address, ping, numPlayers, mapName);
	}

}
