// Stand-in for the Steam client and its steamworks4j binding: the local user's stats, achievements
// and leaderboards, kept in memory for the life of the process. Leaderboards are found by name, or
// created with their sort order, and rank by it; results arrive through the callback on runCallbacks.
package com.codedisaster.steamworks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SteamUserStats {
    public enum LeaderboardSortMethod {
        Ascending, Descending
    }

    public enum LeaderboardUploadScoreMethod {
        KeepBest, ForceUpdate
    }

    public enum LeaderboardDataRequest {
        Global
    }

    public enum LeaderboardDisplayType {
        Numeric
    }

    static final class Row {
        final SteamID user;
        final int score;
        final int[] details;

        Row(SteamID user, int score, int[] details) {
            this.user = user;
            this.score = score;
            this.details = details;
        }
    }

    private static final Map<String, Integer> stats = new HashMap<>();
    private static final Set<String> achievements = new HashSet<>();
    private static final Map<String, List<Row>> leaderboards = new HashMap<>();
    private static final Map<String, LeaderboardSortMethod> sortMethods = new HashMap<>();

    private final SteamUserStatsCallback callback;

    public SteamUserStats(SteamUserStatsCallback callback) {
        this.callback = callback;
    }

    public boolean requestCurrentStats() {
        SteamAPI.post(() -> callback.onUserStatsReceived(SteamUtils.APP_ID, SteamUser.LOCAL_USER, SteamResult.OK));
        return true;
    }

    public boolean storeStats() {
        SteamAPI.post(() -> callback.onUserStatsStored(SteamUtils.APP_ID, SteamResult.OK));
        return true;
    }

    public int getStatI(String name, int defaultValue) {
        synchronized (stats) {
            Integer value = stats.get(name);
            return value == null ? defaultValue : value;
        }
    }

    public boolean setStatI(String name, int value) {
        synchronized (stats) {
            stats.put(name, value);
        }
        return true;
    }

    /**
     * The default is ignored here, and an unknown name reads as false. steamworks4j instead
     * returns defaultValue when the client cannot answer.
     */
    public boolean isAchieved(String name, boolean defaultValue) {
        synchronized (achievements) {
            return achievements.contains(name);
        }
    }

    public boolean setAchievement(String name) {
        synchronized (achievements) {
            achievements.add(name);
        }
        return true;
    }

    public void findLeaderboard(String name) {
        final boolean found;
        synchronized (leaderboards) {
            found = leaderboards.containsKey(name);
        }
        SteamLeaderboardHandle handle = new SteamLeaderboardHandle(name);
        SteamAPI.post(() -> callback.onLeaderboardFindResult(handle, found));
    }

    public void findOrCreateLeaderboard(String name, LeaderboardSortMethod sortMethod,
                                        LeaderboardDisplayType displayType) {
        synchronized (leaderboards) {
            if (leaderboards.putIfAbsent(name, new ArrayList<>()) == null) {
                sortMethods.put(name, sortMethod);
            }
        }
        SteamLeaderboardHandle handle = new SteamLeaderboardHandle(name);
        SteamAPI.post(() -> callback.onLeaderboardFindResult(handle, true));
    }

    public String getLeaderboardName(SteamLeaderboardHandle leaderboard) {
        return leaderboard.name;
    }

    public void uploadLeaderboardScore(SteamLeaderboardHandle leaderboard, LeaderboardUploadScoreMethod method,
                                       int score, int[] details) {
        final int rankBefore;
        final boolean changed;
        final int rankAfter;
        synchronized (leaderboards) {
            List<Row> rows = leaderboards.get(leaderboard.name);
            if (rows == null) {
                // A handle of a board that was never created uploads nothing.
                SteamAPI.post(() -> callback.onLeaderboardScoreUploaded(false, leaderboard, score, false, 0, 0));
                return;
            }
            boolean ascending = sortMethods.get(leaderboard.name) == LeaderboardSortMethod.Ascending;
            Row old = null;
            for (Row row : rows) {
                if (row.user == SteamUser.LOCAL_USER) {
                    old = row;
                }
            }
            rankBefore = old == null ? 0 : rows.indexOf(old) + 1;
            changed = old == null || method == LeaderboardUploadScoreMethod.ForceUpdate || (ascending ? score < old.score : score > old.score);
            if (changed) {
                rows.remove(old);
                Row row = new Row(SteamUser.LOCAL_USER, score, details.clone());
                int index = 0;
                while (index < rows.size() && (ascending ? rows.get(index).score <= score : rows.get(index).score >= score)) {
                    index++;
                }
                rows.add(index, row);
            }
            rankAfter = changed ? rows.indexOf(findRow(rows)) + 1 : rankBefore;
        }
        SteamAPI.post(() -> callback.onLeaderboardScoreUploaded(true, leaderboard, score, changed, rankAfter,
                rankBefore));
    }

    private static Row findRow(List<Row> rows) {
        for (Row row : rows) {
            if (row.user == SteamUser.LOCAL_USER) {
                return row;
            }
        }
        return null;
    }

    public void downloadLeaderboardEntries(SteamLeaderboardHandle leaderboard, LeaderboardDataRequest request,
                                           int rangeStart, int rangeEnd) {
        final List<Row> range = new ArrayList<>();
        synchronized (leaderboards) {
            List<Row> rows = leaderboards.getOrDefault(leaderboard.name, new ArrayList<>());
            // The range is 0-based with the end excluded. Steam's global requests instead take
            // 1-based ranks with both ends included, so 1 to 10 gives the top ten.
            for (int i = Math.max(rangeStart, 0); i < Math.min(rangeEnd, rows.size()); i++) {
                range.add(rows.get(i));
            }
        }
        SteamLeaderboardEntriesHandle entries = new SteamLeaderboardEntriesHandle(range);
        SteamAPI.post(() -> callback.onLeaderboardScoresDownloaded(leaderboard, entries, range.size()));
    }

    public boolean getDownloadedLeaderboardEntry(SteamLeaderboardEntriesHandle entries, int index,
                                                 SteamLeaderboardEntry entry, int[] details) {
        if (index < 0 || index >= entries.rows.size()) {
            return false;
        }
        Row row = entries.rows.get(index);
        entry.steamIDUser = row.user;
        entry.score = row.score;
        // The rank is the position within the downloaded range, not the board. Steam reports the
        // entry's true global rank, which differs whenever rangeStart is above 0.
        entry.globalRank = index + 1;
        System.arraycopy(row.details, 0, details, 0, Math.min(row.details.length, details.length));
        return true;
    }
}
