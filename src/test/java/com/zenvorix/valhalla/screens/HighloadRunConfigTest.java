package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.screen.race.RaceFinishScreen;

import org.junit.Test;

/** Ten bots race on the basic map; the race ends with its results. */
public class HighloadRunConfigTest {
    @Test
    public void tenBotsRaceAndTheRoundEnds() throws Exception {
        Scenario.reach("highload", 10, null);
        Desktop.awaitScreen(RaceFinishScreen.class, 120000);
    }
}
