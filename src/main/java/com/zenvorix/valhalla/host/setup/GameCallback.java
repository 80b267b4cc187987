package com.zenvorix.valhalla.host.setup;

import com.zenvorix.valhalla.game.GameSession;

/**
 * Called when the game is ready to start.
 */
public interface GameCallback {
    /**
     * GameHost calls this at the end of createGame, after startGame.
     */
    void onGameReady(GameSession game);

    void onError(Exception e);
}
