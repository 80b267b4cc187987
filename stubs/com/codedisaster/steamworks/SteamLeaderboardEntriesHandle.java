// Stand-in for the Steam client and its steamworks4j binding: a downloaded range of entries.
package com.codedisaster.steamworks;

import java.util.List;

public class SteamLeaderboardEntriesHandle {
    final List<SteamUserStats.Row> rows;

    SteamLeaderboardEntriesHandle(List<SteamUserStats.Row> rows) {
        this.rows = rows;
    }
}
