/*
 * Runs a race session that rejects team mode in its constructor and tracks finishers through a
 * RaceGameRound. isGameOver stays false until someone has completed the race; after that it ends
 * once every listed character's sprite id is among the finishers, or once the round's waiting time
 * for the others has passed. createInfo sends -1 for the kill limit and the enemy fields.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RaceGame extends GameSession {
	private static final String TAG = "m";
	
	public RaceGame(final MapManager mapManager, final GameMap mapConfig, final TeamMode teamMode, final GameMode gameMode) {
		super(mapManager, mapConfig, teamMode, gameMode);
		
		if (teamMode == TeamMode.TEAMS) {
			throw new IllegalStateException("teams not allowed for race game");
		}
		
		gameRound = new RaceGameRound();
	}
	
	@Override
	public final GameInfo createInfo(final List<Player> allPlayers, final List<Team> allTeams, final ConcurrentHashMap<Integer, Player> players, final Map<Integer, PlayerGameScore> playerScores, final int counterA, final int counterB, final Map<Integer, Integer> extraValues) {
		return new GameInfo(allPlayers, allTeams, players, state, gameRound, mapConfig.contentHash, gameMode, teamMode, -1, playerScores, -1, -1, -1, counterA, counterB, extraValues);
	}
	
	@Override
	protected final void applyInfo(final GameInfo info) {
		// nothing to apply
	}
	
	@Override
	public final boolean isGameOver(final List<Player2> list) {
		final RaceGameRound raceRound = (RaceGameRound) gameRound;
		
		if (!raceRound.hasAnyoneCompletedRace()) {
			return false;
		}
		
		{
			boolean allFinished = true;
			
			// The loop does not stop at the first unfinished character; an empty list counts as
			// all finished, so the race then ends as soon as anyone completes it.
			for (final Player2 c : list) {
				if (!raceRound.getPlayersWhoHaveCompletedMap().contains(c.getSpriteId())) {
					allFinished = false;
				}
			}
			
			if (allFinished) {
				return true;
			}
		}
		
		// once someone has finished, the race also ends when the waiting time for the others has passed
		if (raceRound.hasWaitingTimeForOthersToFinishPassed()) {
			return true;
		}
		
		return false;
	}
}
