/*
 * Callback through which a screen asks its owner to show the game's pause menu.
 */
package com.zenvorix.valhalla.screen.game;

public interface ShowGameListener {

	/**
	 * Show game.
	 */
	void showGame();

}
