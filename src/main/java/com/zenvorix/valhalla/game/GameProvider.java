package com.zenvorix.valhalla.game;

/**
 * gives access to a game session
 */
public interface GameProvider {
	/**
	 * In GameHolder this returns whatever was last passed to setGame.
	 */
	GameSession getGame();
}
