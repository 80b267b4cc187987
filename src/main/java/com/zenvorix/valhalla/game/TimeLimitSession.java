/*
 * Game session used for DEATHMATCH that ends once the round's elapsed time reaches a limit. It
 * runs a DefaultGameRound, fills the unused GameInfo ints with -1, and reads nothing extra from
 * GameInfo.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.DefaultGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TimeLimitSession extends GameSession {
    /**
     * Compared with gameRound.getCurrentRoundTime(), in whatever unit updateRound's dt advances it
     * by.
     */
    private double timeLimit;

    @Override
    public final GameInfo createInfo(List<Player> players, List<Team> teams, ConcurrentHashMap<Integer, Player> spectators, Map<Integer, PlayerGameScore> playerGameScoreMap, int timeBonus, int secretBonus, Map<Integer, Integer> playerCheckpointMap) {
        return new GameInfo(players, teams, spectators, state, gameRound, mapConfig.contentHash, gameMode, teamMode, -1, playerGameScoreMap, -1, -1, -1, timeBonus, secretBonus, playerCheckpointMap);
    }

    @Override
    public final boolean isGameOver(final List<Player2> deadPlayers) {
        // With a limit of 300, a round time of 299.9 is not over and 300 is over; deadPlayers is
        // ignored.
        double currentRoundTime = gameRound.getCurrentRoundTime();
        return currentRoundTime >= timeLimit;
    }

    public TimeLimitSession(MapManager mapRegistry, GameMap mapConfig, double timeLimit, TeamMode teamMode, GameMode gameMode) {
        super(mapRegistry, mapConfig, teamMode, gameMode);
        this.timeLimit = timeLimit;
        gameRound = new DefaultGameRound();
    }


    @Override
    protected final void applyInfo(GameInfo info) {
    }
}
