/*
 * Orders ServerInfo entries for display: known map names before unknown ones, non-empty names
 * before empty ones, then unmeasured (negative) pings first and the rest by rising ping.
 */
package com.zenvorix.valhalla.pinger;

import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;

import java.util.Comparator;

public final class ServerComparator implements Comparator {
		
	@Override
	public final int compare(final Object a, final Object b) {
		
		final ServerInfo c = (ServerInfo)a;
		final ServerInfo d = (ServerInfo)b;
		
		if (c.mapName != null && d.mapName == null)
			return -1;
		if (c.mapName == null && d.mapName != null)
			return 1;
		if (c.mapName != null && !c.mapName.equals("") && d.mapName != null && d.mapName.equals(""))
			return -1;			
		// Skipped only when c's map name is empty and d's is not, which falls through to return 1.
		// For example, pings of -1 and 50 give -1, and pings of 40 and 120 also give -1.
		if (c.mapName == null || !c.mapName.equals("") || d.mapName == null || d.mapName.equals(""))
		{					
			if (c.pingMillis < 0 && d.pingMillis >= 0)
			return -1;
			if (!(d.pingMillis < 0 && c.pingMillis >= 0))
			{
				if (c.pingMillis < d.pingMillis)
					return -1;
				if (c.pingMillis == d.pingMillis)
					return 0;
			}
		}
		// Only strictly later servers land here.
		return 1;
	}
}
