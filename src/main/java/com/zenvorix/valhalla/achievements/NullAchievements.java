/*
 * Implements the achievement service as a no-op: score submissions, listener registration,
 * leaderboard fetches and unlocks are ignored, and reads return null, zero or false.
 * AchievementManager switches to it when SteamAPI.init reports false. Because isAvailable is
 * false, the manager then reads and writes player names through PlayerNameStore instead of this
 * class.
 */
package com.zenvorix.valhalla.achievements;

import com.zenvorix.valhalla.achievements.api.AchievementService;
import com.zenvorix.valhalla.achievements.api.SortOrder;
import com.zenvorix.valhalla.achievements.steam.LeaderboardEntry;
import com.zenvorix.valhalla.achievements.steam.ScoresListener;
import com.zenvorix.valhalla.game.GameMode;

import java.util.List;

public final class NullAchievements implements AchievementService {

    @Override
    public final void submitHighScore(String mapTag, String contentHash, int score, SortOrder order, GameMode gameMode,
                                      boolean serverSide, boolean submitToLocalLeaderboard) {
    }

    @Override
    public final String getPlayerName() {
        return null;
    }

    @Override
    public final void setPlayerName(String name) {
    }

    @Override
    public final long getScore(String mapHash, GameMode gameMode, boolean multiplayer) {
        // Returns 0, not the -1 the other backends use for a missing score, so a caller cannot
        // tell an absent score from zero.
        return 0;
    }

    @Override
    public final void setListener(ScoresListener listener) {
    }

    @Override
    public final void fetchLeaderboard(String mapHash, SortOrder order, GameMode gameMode, boolean multiplayer) {
    }

    @Override
    public final String getPlayerId() {
        return null;
    }

    @Override
    public final void unlockAchievement(String name) {
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final List<LeaderboardEntry> getLeaderboardEntries() {
        // Null rather than an empty list, so callers must check before iterating.
        return null;
    }
}
