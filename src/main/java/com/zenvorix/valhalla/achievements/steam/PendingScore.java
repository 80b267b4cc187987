package com.zenvorix.valhalla.achievements.steam;

/**
 * A high score waiting for its leaderboard handle before it is uploaded.
 */
public final class PendingScore {
    public final String leaderboardName;
    public final int score;
    public final int[] details;

    public PendingScore(String leaderboardName, int score, int[] details) {
        this.leaderboardName = leaderboardName;
        this.score = score;
        this.details = details;
    }
}
