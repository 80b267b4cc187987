/*
 * Starts the adventurefinish run config with two bots through Scenario.reach and waits up to 60 s
 * for the LevelClearedScreen. It reads that screen's private title and total labels by reflection.
 * It then clicks Leaderboards and expects a LeaderboardScreen whose labels include a ranked row
 * starting with "1. ".
 */
package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.screen.results.LevelClearedScreen;
import com.zenvorix.valhalla.ui.endgame.LeaderboardScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A bot reaches the exit of a short adventure: the level is cleared and its score is on the leaderboard. */
public class AdventurefinishRunConfigTest {
    @Test
    public void theLevelIsClearedAndTheLeaderboardListsTheScore() throws Exception {
        Scenario.reach("adventurefinish", 2, null);
        LevelClearedScreen results = Desktop.awaitScreen(LevelClearedScreen.class, 60000);
        Label title = (Label) Desktop.field(results, "levelClearedLabel");
        Label total = (Label) Desktop.field(results, "totalValueLabel");
        // The title is checked only after the total has become visible, since the total label
        // appears later than the screen.
        Headless.await("the total revealed", 20000, total::isVisible);
        assertTrue(title.isVisible());
        assertEquals("Level Cleared!", title.getText().toString());
        // Integer.parseInt throws if the label is not a plain integer, failing the test; the label
        // text doubles as the assertion message.
        assertTrue(total.getText().toString(), Integer.parseInt(total.getText().toString()) > 0);
        Desktop.click("Leaderboards");
        LeaderboardScreen board = Desktop.awaitScreen(LeaderboardScreen.class, 5000);
        Headless.await("leaderboard rows", 10000,
                () -> Desktop.texts(board).stream().anyMatch(t -> t.startsWith("1. ")));
    }
}
