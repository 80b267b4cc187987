package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.screen.race.RaceFinishScreen;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Five bots race to the finish; the race ends 30 s after the first one. */
public class RacefinishRunConfigTest {
    @Test
    public void theRaceEndsOnTheRaceResultsScreen() throws Exception {
        Scenario.reach("racefinish", 5, null);
        RaceFinishScreen results = Desktop.awaitScreen(RaceFinishScreen.class, 90000);
        // the local player never finished: no time of its own, a best time shown as a clock
        assertTrue(Desktop.texts(results).toString(), Desktop.texts(results).stream().anyMatch(t -> t.matches(".*\\d\\d:\\d\\d.*")));
    }
}
