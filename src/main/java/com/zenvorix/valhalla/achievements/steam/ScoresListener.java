/*
 * Called once a leaderboard download has filled the entry list.
 */
package com.zenvorix.valhalla.achievements.steam;

public interface ScoresListener {
    void onScoresLoaded();
}
