/*
 * Phases a session can be in; GameSession holds one and GameInfo carries it.
 */
package com.zenvorix.valhalla.game;

public enum GameState {
    STARTING,
    RUNNING,
    POSTGAME,
    ROUNDINTERMISSION,
    RESETTING
}
