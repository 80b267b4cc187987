package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.screen.game.GameScreen;
import com.zenvorix.valhalla.screen.race.RaceFinishScreen;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Five bots race to the finish; the race ends 30 s after the first one. */
public class RacefinishRunConfigTest {
    @Test
    public void theRaceEndsOnTheRaceResultsScreen() throws Exception {
        Scenario scenario = Scenario.reach("racefinish", 5, null);
        // a key held as the race ends and released on the results screen
        Desktop.key(GLFW.GLFW_KEY_D, true);
        RaceFinishScreen results = Desktop.awaitScreen(RaceFinishScreen.class, 90000);
        Desktop.key(GLFW.GLFW_KEY_D, false);
        // the local player never finished: no time of its own, a best time shown as a clock
        assertTrue(Desktop.texts(results).toString(), Desktop.texts(results).stream().anyMatch(t -> t.matches(".*\\d\\d:\\d\\d.*")));

        Desktop.click("Continue");
        Desktop.awaitScreen(GameScreen.class, 30000);
        InputManager input = (InputManager) Desktop.field(scenario.screen, "inputProcessor");
        assertFalse("the key released on the results screen is still held", input.state.moveRight);
    }
}
