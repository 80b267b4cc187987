/*
 * Orders teams by score, highest first; equal scores compare as 0, so a stable sort keeps their
 * relative order.
 */
package com.zenvorix.valhalla.game;

import java.util.Comparator;

public final class TeamScoreComparator implements Comparator {
	
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		final Team a = (Team) arg0;
		final Team b = (Team) arg1;
		
		if (a.getScore() > b.getScore()) {
			return -1;
		}
		
		if (a.getScore() < b.getScore()) {
			return 1;
		}
		
		return 0;
	}
}
