/*
 * Mutable server entry; pingMillis stays -1 until updatePing stores a measured or failure value.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist;

public final class ServerInfo {
	public long pingMillis;
	public String address;
	public String name;
	public String mapName;
	public int playerCount;
	public ServerInfo() {
		pingMillis = -1;
	}
}
