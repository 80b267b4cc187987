/*
 * Runs a zombie survival session that rejects team mode and caps live enemies at 100 until
 * applyInfo replaces the cap. isGameOver ends the game when no listed character is alive, which
 * includes an empty list, or when the round's live enemy count goes past the cap. createInfo
 * reports the live enemy count, the cap and the current wave.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ZombieSurvivalGame extends GameSession {
	
	public int maxLiveEnemies;
	
	public ZombieSurvivalGame(final MapManager mapManager, final GameMap mapConfig, final TeamMode teamMode, final GameMode gameMode) {
		super(mapManager, mapConfig, teamMode, gameMode);
		
		if (teamMode == TeamMode.TEAMS) {
			throw new IllegalStateException("TEAMS not allowed for zombie game");
		}
		
		maxLiveEnemies = 100;
		
		gameRound = new ZombieSurvivalGameRound();
		
	}
	
	@Override
	public final GameInfo createInfo(final List<Player> allPlayers, final List<Team> allTeams, final ConcurrentHashMap<Integer, Player> players, final Map<Integer, PlayerGameScore> playerScores, final int counterA, final int counterB, final Map<Integer, Integer> extraValues) {
		final ZombieSurvivalGameRound round = (ZombieSurvivalGameRound) gameRound;
		return new GameInfo(allPlayers, allTeams, players, state, gameRound, mapConfig.contentHash, gameMode, teamMode, -1, playerScores, round.getLiveEnemies(), maxLiveEnemies, round.getWave(), counterA, counterB, extraValues);
	}
	
	@Override
	public final void applyInfo(final GameInfo info) {
		maxLiveEnemies = info.getMaxEnemies();
	}
	
	@Override
	public final boolean isGameOver(final List<Player2> list) {
		final ZombieSurvivalGameRound zombieRound = (ZombieSurvivalGameRound) gameRound;
		
		int aliveCount = 0;
		
		for (final Player2 p : list) {
			if (Player2.PlayerState.Dead != p.state) {
				aliveCount += 1;
			}
		}
		
		if (aliveCount <= 0) {
			return true;
		}
		
		// The cap itself is allowed: with a cap of 100, 100 live enemies keep the game going and
		// 101 end it.
		return zombieRound.getLiveEnemies() > maxLiveEnemies;
	}
}
