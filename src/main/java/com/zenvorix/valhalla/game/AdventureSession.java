/*
 * Game session for the adventure mode. It builds an AdventureGameRound, refuses team play, and
 * ends the game as soon as the round records a finishing player. createInfo snapshots the state
 * with the enemy and wave fields set to -1, and applyInfo adds nothing when a session is rebuilt
 * from a GameInfo.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.AdventureGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdventureSession extends GameSession {

    public AdventureSession(MapManager mapRegistry, GameMap mapConfig, TeamMode teamMode, GameMode gameMode) {
        super(mapRegistry, mapConfig, teamMode, gameMode);
        // The superclass has already built the teams by this point. GameMode.ADVENTURE also lists
        // only ALLVSALL, so both places reject TEAMS.
        if (teamMode == TeamMode.TEAMS) {
            throw new IllegalStateException("teams not allowed for adventure");
        }

        gameRound = new AdventureGameRound();
    }


    @Override
    public final GameInfo createInfo(List<Player> players, List<Team> teams, ConcurrentHashMap<Integer, Player> spectators, Map<Integer, PlayerGameScore> playerGameScoreMap, int timeBonus, int secretBonus, Map<Integer, Integer> playerCheckpointMap) {
        return new GameInfo(players, teams, spectators, state, gameRound, mapConfig.contentHash, gameMode, teamMode, -1, playerGameScoreMap, -1, -1, -1, timeBonus, secretBonus, playerCheckpointMap);
    }

    @Override
    public final boolean isGameOver(final List<Player2> deadPlayers) {
        AdventureGameRound round = (AdventureGameRound) gameRound;
        // A negative id means nobody has finished yet; deadPlayers plays no part in the decision.
        return round.getPlayerIdToCompleteTheRace() >= 0;
    }

    @Override
    protected final void applyInfo(GameInfo info) {
    }
}
