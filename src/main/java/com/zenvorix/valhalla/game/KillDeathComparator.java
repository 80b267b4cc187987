/*
 * Ranks players by more kills first, then by fewer deaths; equal kills and deaths compare as 0,
 * and a non-Player argument throws ClassCastException.
 */
package com.zenvorix.valhalla.game;

import java.util.Comparator;

public final class KillDeathComparator implements Comparator {
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		final Player playerA = (Player) arg0;
		final Player playerB = (Player) arg1;
		
		if (playerA.getKills() > playerB.getKills()) {
			return -1;
		}
		
		if (playerA.getKills() < playerB.getKills()) {
			return 1;
		}
		
		if (playerA.getDeaths() < playerB.getDeaths()) {
			return -1;
		}
		
		if (playerA.getDeaths() > playerB.getDeaths()) {
			return 1;
		}
		
		return 0;
	}
}
