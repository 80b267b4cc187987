/*
 * Keeps high scores on the device in libGDX Preferences, under the same keys the Steam backend
 * uses for stats, and delegates player names to PlayerNameStore. Only submitHighScore and getScore
 * touch storage. getScore returns -1 for a key never written, and submitHighScore compares against
 * that value to decide whether to overwrite. Leaderboards, listeners and unlocks do nothing, and
 * getLeaderboardEntries yields null.
 */
package com.zenvorix.valhalla.achievements.local;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zenvorix.valhalla.achievements.api.AchievementService;
import com.zenvorix.valhalla.achievements.api.SortOrder;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.LeaderboardEntry;
import com.zenvorix.valhalla.achievements.steam.ScoresListener;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

import java.util.List;

public final class LocalAchievements implements AchievementService {

    @Override
    public final void submitHighScore(String mapTag, String contentHash, int score, SortOrder order, GameMode gameMode,
                                      boolean serverSide, boolean submitToLocalLeaderboard) {
        Preferences pref = Gdx.app.getPreferences("HIGHSCORE_PREFERENCES");
        String key = AchievementManager.buildLeaderboardKey(contentHash, gameMode, serverSide);
        float prevScore = getScore(contentHash, gameMode, serverSide);

        // Higher wins. With nothing stored (-1), any non-negative score is written. With 120
        // stored, a new 150 writes 150 and a new 100 leaves 120.
        if (order == SortOrder.DESCENDING) {
            if (prevScore < score) {
                pref.putLong(key, score);
                pref.flush();
            }
        } else {
            // Lower wins, but -1 means no score yet, so the first submission is written instead of
            // losing the comparison. With 45 stored, a new 40 writes 40 and a new 50 leaves 45.
            if (prevScore < 0) {
                pref.putLong(key, score);
                pref.flush();
            } else if (prevScore > score) {
                pref.putLong(key, score);
                pref.flush();
            }
        }
    }

    @Override
    public final String getPlayerName() {
        return PlayerNameStore.getDefaultPlayerName();
    }

    @Override
    public final void setPlayerName(String playerName) {
        PlayerNameStore.setDefaultPlayerName(playerName);
    }

    @Override
    public final long getScore(String mapHash, GameMode mode, boolean multiplayer) {
        Preferences pref = Gdx.app.getPreferences("HIGHSCORE_PREFERENCES");
        // The -1 default marks a missing entry, and submitHighScore depends on that value.
        return pref.getLong(AchievementManager.buildLeaderboardKey(mapHash, mode, multiplayer), -1);
    }

    @Override
    public final void setListener(ScoresListener scoresListener) {
    }

    @Override
    public final void fetchLeaderboard(String mapHash, SortOrder order, GameMode gameMode, boolean multiplayer) {
    }

    @Override
    public final String getPlayerId() {
        return "android stubbed achievement";
    }

    @Override
    public final void unlockAchievement(String name) {
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final List<LeaderboardEntry> getLeaderboardEntries() {
        return null;
    }
}
