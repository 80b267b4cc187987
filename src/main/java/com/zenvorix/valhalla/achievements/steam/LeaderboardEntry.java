/*
 * Steam leaderboard entry plus decoded detail strings, copied score and account ID as text.
 */
package com.zenvorix.valhalla.achievements.steam;

import com.codedisaster.steamworks.SteamLeaderboardEntry;

import java.util.List;

public final class LeaderboardEntry extends SteamLeaderboardEntry {
    public List<String> names;
    public String playerId;
    public int score;
}
