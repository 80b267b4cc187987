package com.zenvorix.valhalla.screen.game;

/**
 * Where a session's screens are: choosing a team, playing, or showing the results.
 */
public final class TeamState {
    public static final int NO_TEAM = 0;
    public static final int PLAYING = 1;
    public static final int RESULTS = 2;
}
