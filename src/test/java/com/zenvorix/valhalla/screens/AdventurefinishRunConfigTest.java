package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.screen.results.LevelClearedScreen;
import com.zenvorix.valhalla.ui.endgame.LeaderboardScreen;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** A bot reaches the exit of a short adventure: the level is cleared and its score is on the leaderboard. */
public class AdventurefinishRunConfigTest {
    @Test
    public void theLevelIsClearedAndTheLeaderboardListsTheScore() throws Exception {
        Scenario.reach("adventurefinish", 2, null);
        LevelClearedScreen results = Desktop.awaitScreen(LevelClearedScreen.class, 60000);
        assertTrue(Desktop.texts(results).toString(), Desktop.texts(results).stream().anyMatch(t -> t.contains("New high score")));
        Desktop.click("Leaderboards");
        LeaderboardScreen board = Desktop.awaitScreen(LeaderboardScreen.class, 5000);
        com.zenvorix.valhalla.Headless.await("leaderboard rows", 10000,
                () -> Desktop.texts(board).stream().anyMatch(t -> t.startsWith("1. ")));
    }
}
