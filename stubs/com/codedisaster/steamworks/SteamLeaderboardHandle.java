// Stand-in for the Steam client and its steamworks4j binding: a found leaderboard.
package com.codedisaster.steamworks;

public class SteamLeaderboardHandle {
    final String name;

    SteamLeaderboardHandle(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
