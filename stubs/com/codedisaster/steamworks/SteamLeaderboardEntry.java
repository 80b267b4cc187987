// Stand-in for the Steam client and its steamworks4j binding: one downloaded leaderboard entry.
package com.codedisaster.steamworks;

public class SteamLeaderboardEntry {
    SteamID steamIDUser;
    int globalRank;
    int score;

    public SteamID getSteamIDUser() {
        return steamIDUser;
    }

    public int getGlobalRank() {
        return globalRank;
    }

    public int getScore() {
        return score;
    }
}
