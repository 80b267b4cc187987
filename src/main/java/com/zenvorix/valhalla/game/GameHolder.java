/*
 * Holds one replaceable GameSession reference, handed out through GameProvider and swapped with
 * setGame.
 */
package com.zenvorix.valhalla.game;

public class GameHolder implements GameProvider {
	protected GameSession game;
	
	@Override
	public final GameSession getGame() {
		return game;
	}
	
	public final void setGame(final GameSession game) {
		this.game = game;
	}
}
