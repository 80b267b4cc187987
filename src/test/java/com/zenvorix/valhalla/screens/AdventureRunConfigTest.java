package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.screen.results.LevelClearedScreen;

import org.junit.Test;

/** The adventure bot runs to the exit of the basic adventure map: the level is cleared. */
public class AdventureRunConfigTest {
    @Test
    public void theBotReachesTheExit() throws Exception {
        Scenario.reach("adventure", 1, null);
        Desktop.awaitScreen(LevelClearedScreen.class, 90000);
    }
}
