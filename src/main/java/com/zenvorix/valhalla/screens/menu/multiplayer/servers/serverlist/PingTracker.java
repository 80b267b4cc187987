package com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks, per address, when a server first went missing from the list.
 */
public class PingTracker {

	public static final String TAG = "c";
	final Map<String, Long> lastSeen = new HashMap<String, Long>();

	/**
	 * Remembers when a server was first missing from the list.
	 * Returns false once it has been missing for 40 seconds or more.
	 */
	final boolean updateLastSeen(final String ip) {
		final long now = System.currentTimeMillis();
		final Long firstMissing = lastSeen.get(ip);
		if (firstMissing == null) {
			lastSeen.put(ip, now);
			return true;
		}
		// Example: missing at 0, checked at 20000 gives true; at 41000 the entry is removed and
		// false returned.
		final long elapsed = now - firstMissing;
		Gdx.app.debug(TAG, String.valueOf(elapsed));
		if (elapsed >= 40000) {
			Gdx.app.debug(TAG, "yes");
			lastSeen.remove(ip);
			return false;
		}
		return true;
	}

}
