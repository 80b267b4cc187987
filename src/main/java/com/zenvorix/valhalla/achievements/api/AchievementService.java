/*
 * Defines the contract shared by the Steam, local and no-op backends, which AchievementManager
 * holds and delegates to. Scores are keyed by map hash, game mode and a multiplayer flag. In the
 * Steam backend, fetchLeaderboard is asynchronous and results are read through
 * getLeaderboardEntries after the registered ScoresListener fires.
 */
package com.zenvorix.valhalla.achievements.api;

import com.zenvorix.valhalla.achievements.steam.LeaderboardEntry;
import com.zenvorix.valhalla.achievements.steam.ScoresListener;
import com.zenvorix.valhalla.game.GameMode;

import java.util.List;

public interface AchievementService {
    void submitHighScore(String mapTag, String contentHash, int score, SortOrder order, GameMode gameMode,
                         boolean serverSide, boolean local) throws AchievementException;

    String getPlayerName();

    void setPlayerName(String name);

    long getScore(String mapHash, GameMode gameMode, boolean multiplayer);

    void setListener(ScoresListener scoresListener);

    boolean isAvailable();

    boolean isLocal();

    void fetchLeaderboard(String mapHash, SortOrder order, GameMode gameMode, boolean multiplayer);

    List<LeaderboardEntry> getLeaderboardEntries();

    String getPlayerId() throws AchievementException;

    void unlockAchievement(String name) throws AchievementException;
}
