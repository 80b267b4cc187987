/*
 * Keeps per-player scores keyed by player id, plus two board-wide extras, bonusScore and
 * extraScore. mergeScores folds every player's enemy kills and coin pickups by id into one new
 * PlayerGameScore and sums their coin and enemy scores; getTotalScore2 adds both extras to that
 * merged total. copyPlayerScores hands out independent copies while holding the map's lock, but
 * the other readers iterate without it.
 */
package com.zenvorix.valhalla.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreBoard {
	
	public int bonusScore;
	public int extraScore;
	public final Map<Integer, PlayerGameScore> playerScores;
	
	public ScoreBoard() {
		playerScores = new HashMap<>();
	}
	
	/**
	 * A player with no entry scores 0.
	 */
	public final int getPlayerScore(final int playerId) {
		final PlayerGameScore score = playerScores.get(playerId);
		
		if (score == null) {
			return 0;
		}
		
		return score.getTotalScore();
	}
	
	final Map<Integer, PlayerGameScore> copyPlayerScores() {
		final Map<Integer, PlayerGameScore> copy = new HashMap<>();
		
		synchronized (playerScores) {
			for (final int i : playerScores.keySet()) {
				final PlayerGameScore score = new PlayerGameScore();
				score.init(playerScores.get(i));
				copy.put(i, score);
			}
		}
		
		return copy;
	}
	
	/**
	 * Collects every total, sorts them ascending and takes the last: totals 3, 7 and 5 give 7; an
	 * empty board gives 0.
	 */
	public final int getHighestScore() {
		final List<Integer> scores = new ArrayList<>();
		
		for (final PlayerGameScore playerScore : playerScores.values()) {
			scores.add(playerScore.getTotalScore());
		}
		
		Collections.sort(scores);
		
		if (!scores.isEmpty()) {
			return scores.get(scores.size() - 1);
		}
		
		return 0;
	}
	
	public final void reset() {
		// Each score is cleared before the map drops it, so anyone still holding one of those
		// instances sees it emptied too.
		for (final PlayerGameScore score : playerScores.values()) {
			score.clear();
		}
		
		playerScores.clear();
		
		bonusScore = 0;
		extraScore = 0;
	}
	
	public final int getTotalKillsOfEnemyType(final Short enemyId) {
		int total = 0;
		
		for (final PlayerGameScore score : playerScores.values()) {
			total += score.getKillsOfEnemyType(enemyId);
		}
		
		return total;
	}
	
	public final PlayerGameScore mergeScores() {
		final PlayerGameScore totalScore = new PlayerGameScore();
		
		for (final PlayerGameScore playerScore : playerScores.values()) {
			// merge enemies killed
			
			final Map<Short, Integer> enemiesKilledCopy = playerScore.getNumberOfEnemiesKilledCopy();
			
			// Per-enemy kill counts add across players: if one player killed enemy 2 three times
			// and another twice, the merged count for enemy 2 is 5.
			for (final Short enemyId : enemiesKilledCopy.keySet()) {
				int enemiesKilled = enemiesKilledCopy.get(enemyId);
				
				if (totalScore.getNumberOfEnemiesKilled().containsKey(enemyId)) {
					enemiesKilled += totalScore.getNumberOfEnemiesKilled().get(enemyId);
				}
				
				totalScore.getNumberOfEnemiesKilled().put(enemyId, enemiesKilled);
			}
			
			// merge coins collected
			
			final Map<Short, Integer> coinsCollectedCopy = playerScore.getNumberOfCoinsCollectedCopy();
			
			for (final Short coinId : coinsCollectedCopy.keySet()) {
				int coinAmount = coinsCollectedCopy.get(coinId);
				
				if (totalScore.getNumberOfCoinsCollected().containsKey(coinId)) {
					coinAmount += totalScore.getNumberOfCoinsCollected().get(coinId);
				}
				
				totalScore.getNumberOfCoinsCollected().put(coinId, coinAmount);
			}
			
			// merge coin and enemy score
			
			totalScore.setCoinScore(totalScore.getCoinScore() + playerScore.getCoinScore());
			totalScore.setEnemyScore(totalScore.getEnemyScore() + playerScore.getEnemyScore());
		}
		
		return totalScore;
	}
	
	public final int getTotalScore2() {
		return mergeScores().getTotalScore() + extraScore + bonusScore;
	}
}
