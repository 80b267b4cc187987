/*
 * Runs last-man-standing matches with two separate end checks. isGameOver ends on score: in team
 * mode when the top team reaches winScore while the runner-up stays below it, otherwise when any
 * player reaches maxKills. isGameOver2 ends a round when the time limit passes, or when at most
 * one team or character remains alive. maxKills is recomputed from the player count after every
 * add and remove, and applyInfo overwrites it with the value carried by a GameInfo.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.LastManStandingRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LastManStandingGame extends GameSession {
	
	private int winScore;
	private int maxKills;
	private final Map<Integer, Player2> aliveObjects;
	private double timeLimit;
	
	public LastManStandingGame(final MapManager mapManager, final GameMap mapConfig, final double timeLimit, final TeamMode teamMode, final GameMode gameMode) {
		super(mapManager, mapConfig, teamMode, gameMode);
		
		winScore = 5;
		
		this.timeLimit = timeLimit;
		
		this.gameRound = new LastManStandingRound();
		
		aliveObjects = new HashMap<>();
	}
	
	@Override
	public final GameInfo createInfo(final List<Player> allPlayers, final List<Team> allTeams, final ConcurrentHashMap<Integer, Player> players, final Map<Integer, PlayerGameScore> playerScores, final int counterA, final int counterB, final Map<Integer, Integer> extraValues) {
		return new GameInfo(allPlayers, allTeams, players, state, gameRound, mapConfig.contentHash, gameMode, teamMode, maxKills, playerScores, -1, -1, -1, counterA, counterB, extraValues);
	}
	
	private boolean isTeamGameOver() {
		if ((winScore <= 0) || (teams.size() <= 1)) {
			return false;
		}
		
		final List<Team> copiedTeams = new ArrayList<>();
		
		synchronized (teams) {
			copiedTeams.addAll(teams);
		}
		
		// TeamScoreComparator sorts highest score first, so indexes 0 and 1 are the top two teams;
		// with winScore 5, scores 5 and 4 end the game, but 5 and 5 do not.
		Collections.sort(copiedTeams, new TeamScoreComparator());
		
		final int scoreA = copiedTeams.get(0).getScore();
		final int scoreB = copiedTeams.get(1).getScore();
		
		if (scoreA >= winScore) {
			if (scoreB <= winScore - 1) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean hasPlayerReachedKillLimit() {
		if (maxKills <= 0) {
			return false;
		}
		
		synchronized (players) {
			for (final Player player : players) {
				if (player.getKills() >= maxKills) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public final void applyInfo(final GameInfo info) {
		maxKills = info.getMaxKills();
	}
	
	@Override
	public final boolean isGameOver(final List<Player2> list) {
		if (teamMode == TeamMode.TEAMS) {
			return isTeamGameOver();
		}
		
		return hasPlayerReachedKillLimit();
	}
	
	@Override
	public final void addPlayer(final Player player, final int matchId, final TeamColors teamColors) {
		super.addPlayer(player, matchId, teamColors);
		
		// Computed after super.addPlayer, so the count includes the new player: 2 players give 5
		// kills, 4 give 9, and a lone player gives 3.
		maxKills = 5 + ((players.size() - 2) * 2);
	}
	
	@Override
	public final void removePlayerById(final int id, final TeamColors teamColors2) {
		super.removePlayerById(id, teamColors2);
		
		maxKills = 5 + ((players.size() - 2) * 2);
	}
	
	public final boolean isGameOver2(final List<Player2> playableCharacters) {
		if (gameRound.getCurrentRoundTime() >= timeLimit) {
			return true;
		}
		
		if (TeamMode.TEAMS == teamMode) {
			int emptyTeamCount = 0;
			
			for (final Team team : teams) {
				if (team.getPlayers().size() <= 0) {
					emptyTeamCount += 1;
				}
			}
			
			aliveObjects.clear();
			
			for (final Player2 character : playableCharacters) {
				aliveObjects.put(character.getSpriteId(), character);
			}
			
			int aliveTeamCount = 0;
			
			for (final Team team : teams) {
				int aliveMemberCount = 0;
				
				for (final Player player : team.getPlayers().values()) {
					// Characters are looked up by player id in a map keyed by sprite id, so the
					// two ids must match; a player with no listed character counts as not alive.
					final Player2 character = aliveObjects.get(player.getId());
					
					if ((character != null) && (Player2.PlayerState.Dead != character.state)) {
						aliveMemberCount += 1;
					}
				}
				
				if (aliveMemberCount > 0) {
					aliveTeamCount += 1;
				}
			}
			
			// With more than one non-empty team the round ends once at most one team has a living
			// member; with only one non-empty team it ends only when that team is wiped out.
			// Example: 3 teams, 1 empty, ends at 1 alive team.
			if (aliveTeamCount <= ((teams.size() - emptyTeamCount > 1) ? 1 : 0)) {
				return true;
			}
		} else {
			int aliveCount = 0;
			
			for (final Player2 character : playableCharacters) {
				if (Player2.PlayerState.Dead != character.state) {
					aliveCount += 1;
				}
			}
			
			// A single listed character ends the round only when dead; otherwise the round ends
			// when one or none is left alive, and an empty list also ends it.
			if (aliveCount <= ((playableCharacters.size() == 1) ? 0 : 1)) {
				return true;
			}
		}
		
		return false;
	}
}
