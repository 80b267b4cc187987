/*
 * Orders players by their position in the round's finisher list; players who have not finished get
 * Integer.MAX_VALUE, so they sort after all finishers and tie with each other. round must be set
 * before any comparison.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.RaceGameRound;

import java.util.Comparator;

public final class RaceOrderComparator implements Comparator {
	
	public RaceGameRound round;
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		final Player player1 = (Player) arg0;
		final Player player2 = (Player) arg1;
		
		int indexOfP1 = Integer.MAX_VALUE;
		int indexOfP2 = Integer.MAX_VALUE;
		
		if (round.getPlayersWhoHaveCompletedMap().contains(player1.getId())) {
			indexOfP1 = round.getPlayersWhoHaveCompletedMap().indexOf(player1.getId());
		}
		
		if (round.getPlayersWhoHaveCompletedMap().contains(player2.getId())) {
			indexOfP2 = round.getPlayersWhoHaveCompletedMap().indexOf(player2.getId());
		}
		
		if (indexOfP1 > indexOfP2) {
			return 1;
		}
		
		if (indexOfP1 < indexOfP2) {
			return -1;
		}
		
		return 0;
	}
}
