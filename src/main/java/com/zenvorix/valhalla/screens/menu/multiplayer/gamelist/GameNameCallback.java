/*
 * Callback receiving a game's name, address, map name and player count.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

public interface GameNameCallback {
	void onGameName(final String gameName, final String address, final String mapName, final int numPlayers);
}
