/*
 * Callback receiving a server's player count and map name from a ping reply.
 */
package com.zenvorix.valhalla.pinger;

public interface PingResponseListener {
	void onPingResponse(int numPlayers, String mapName);
}
