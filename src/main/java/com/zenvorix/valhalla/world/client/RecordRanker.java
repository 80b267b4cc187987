/*
 * Converts stored map scores into star ratings from 0 to 3 and formats second counts as clock
 * strings. getRating reads the score from the achievement statistics and compares it with the star
 * thresholds of the map that MapManager finds. The two formatters are static and independent of
 * the instance.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;

public class RecordRanker
{
	private static final String TAG = "n";

	private final MapManager mapManager;
	private final AchievementManager statistics;
	private final StringBuilder builder;

	public boolean ratingEnabled;

	public RecordRanker(AchievementManager statistics, MapManager mapManager)
	{
		this.statistics = statistics;
		this.mapManager = mapManager;

		builder = new StringBuilder();
	}

	/**
	 * Last-man-standing and deathmatch always rate 0. Race times rate higher when lower and are
	 * always read with the flag true, ignoring asFuture: with thresholds of 60 and 90, a time of
	 * 50 gives 3 stars, 75 gives 2 and 120 gives 1. Other modes need scores at or above the
	 * thresholds.
	 */
	public final int getRating(String mapName, GameMode mode, boolean asFuture)
	{
		int rating = 0;

		if (mode != GameMode.LASTMANSTANDING && mode != GameMode.DEATHMATCH)
		{
			GameMap map = mapManager.findMap(mapName);

			if (mode == GameMode.RACE)
			{
				//lower times rate higher
				final long time = statistics.getScore(mapName, mode, true);

				if (time <= 0) { return 0; }

				if (time <= map.threeStars) rating = 3;
				else if (time <= map.twoStars) rating = 2;
				else if (time > 0) rating = 1;
			}
			else
			{
				final long score = statistics.getScore(mapName, mode, asFuture);
				if (score >= map.threeStars) rating = 3;
				else if (score >= map.twoStars) rating = 2;
				else if (score > 0) rating = 1;
			}
		}

		return rating;
	}

	/**
	 * Always prints hours, minutes and seconds, plus any fraction as milliseconds. For 3725.5, the
	 * loop leaves 1 hour, 2 minutes and 5.5 seconds, giving "01:02:05:500". The millisecond field
	 * is not zero-padded, so 0.05 prints as ":50".
	 */
	public static String formatTime(float time)
	{
		int minutes = 0;
		int hours = 0;

		while (time >= 60f)
		{
			minutes++;
			time -= 60f;

			if (minutes >= 60)
			{
				hours++;
				minutes = 0;
			}
		}

		int seconds = (int)time;
		time = time - seconds;

		StringBuilder builder = new StringBuilder();
		builder.setLength(0);

		if (hours > 0)
		{
			if (hours < 10) { builder.append('0'); }
			builder.append(hours);
			builder.append(':');
		}
		else
		{
			builder.append("00:");
		}

		if (minutes > 0)
		{
			if (minutes < 10) { builder.append('0'); }
			builder.append(minutes);
			builder.append(':');
		}
		else
		{
			builder.append("00:");
		}

		if (seconds > 0)
		{
			if (seconds < 10) { builder.append('0'); }
			builder.append(seconds);
		}
		else
		{
			builder.append("00");
		}

		if (time > 0f)
		{
			builder.append(':');
			builder.append((int)((float)(Math.round((time * 100.0)) / 100.0) * 1000f));
		}

		return builder.toString();
	}

	/**
	 * Drops the fraction and omits zero hours, and omits zero minutes unless includeZeroMinutes is
	 * set. For example, 65.9 gives "01:05", while 5 gives "05", or "00:05" when the flag is true.
	 */
	public static String formatTimeShort(float time, boolean includeZeroMinutes)
	{
		int minutes = 0;
		int hours = 0;

		while (time >= 60f)
		{
			minutes++;
			time -= 60f;

			if (minutes >= 60)
			{
				hours++;
				minutes = 0;
			}
		}

		int seconds = (int)time;

		StringBuilder builder = new StringBuilder();
		builder.setLength(0);

		if (hours > 0)
		{
			if (hours < 10) { builder.append('0'); }
			builder.append(hours);
			builder.append(':');
		}

		if (minutes > 0)
		{
			if (minutes < 10) { builder.append('0'); }
			builder.append(minutes);
			builder.append(':');
		}
		else if (includeZeroMinutes)
		{
			builder.append("00:");
		}

		if (seconds > 0)
		{
			if (seconds < 10) { builder.append('0'); }
			builder.append(seconds);
		}
		else
		{
			builder.append("00");
		}

		return builder.toString();
	}
}
