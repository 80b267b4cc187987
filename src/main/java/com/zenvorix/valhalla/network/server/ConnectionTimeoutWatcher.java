/*
 * Background thread that drops players who stay disconnected for more than a minute.
 * ServerConnectionListener stamps the disconnect time into lastSeen, and removeClient withdraws a
 * stamp. run polls the map and calls the listener for each expired id. Every access to lastSeen
 * holds its monitor.
 */
package com.zenvorix.valhalla.network.server;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionTimeoutWatcher extends Thread {
	
	private static final String LOG_TAG = "a";
	
	// stop running when we need to close.
	volatile boolean stopped = false;
	
	/**
	 * 1 * 60 * 1000 = 60000 ms. A stamp is expired only when strictly older, so an elapsed time of
	 * 60000 survives and 60001 is removed.
	 */
	private static final int TIMEOUT_TIME = 1 * 60 * 1000;
	
	// disconnect time per connection id; entries older than TIMEOUT_TIME get removed
	final Map<Integer, Long> lastSeen;
	
	private final ConnectionRemovalListener listener;
	
	public ConnectionTimeoutWatcher(ConnectionRemovalListener listener) {
		this.listener = listener;
		lastSeen = new HashMap<Integer, Long>();
	}
	
	@Override
	public void run() {
		// Expired ids are gathered first and removed after the scan, because removing from a
		// HashMap while iterating its keySet throws ConcurrentModificationException.
		List<Integer> toRemove = new ArrayList<Integer>();
		while (!stopped) {
			long currentTime = System.currentTimeMillis();
			
			synchronized(lastSeen) {
				for (int id : lastSeen.keySet()) {
					long elapsed = currentTime - lastSeen.get(id);
					if (elapsed > TIMEOUT_TIME) {
						Gdx.app.debug(LOG_TAG, "time's up, removing connection " + id + ": elapsed: " + elapsed);
						toRemove.add(id);
					}
				}
				for (int id : toRemove) {
					lastSeen.remove(id);
					// The listener runs while this thread holds the lastSeen lock, so disconnect
					// stamping waits until removal finishes.
					listener.removeConnection(id);
				}
			}
			toRemove.clear();
		}
	}
	
    /**
     * Returns the id if a pending timeout was cancelled, or -1 when none was recorded.
     */
    public final int removeClient(int connectionId) {
        synchronized (lastSeen) {
        	if (lastSeen.containsKey(connectionId)) {
	            lastSeen.remove(connectionId);
	            return connectionId;
	        }
            return -1;
        }
    }
}
