/*
 * Starts the quicklaunch run config with two bots and picks the Red team, then walks the in-game
 * menus. The controller's showGame() opens the PauseScreen, Settings leads to the settings and
 * Controls to the controls help, whose Thanks button returns. Two Esc presses then back out to
 * GameScreen. Finally the hosted game is set to POSTGAME directly, and the client must switch to
 * GameCompletedScreen within 10 s.
 */
package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.screen.game.ControlsHelpScreen;
import com.zenvorix.valhalla.screen.game.GameScreen;
import com.zenvorix.valhalla.screen.game.PauseScreen;
import com.zenvorix.valhalla.screen.game.SettingsScreen;
import com.zenvorix.valhalla.screen.game.ShowGameListener;
import com.zenvorix.valhalla.ui.endgame.GameCompletedScreen;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

/** Last man standing in teams: the player picks a team, pauses, and sees the match results. */
public class QuicklaunchRunConfigTest {
    @Test
    public void teamSelectLeadsToTheGameWhosePauseMenuAndResultsWork() throws Exception {
        Scenario scenario = Scenario.reach("quicklaunch", 2, "Red");

        // The private controller field is read by reflection and its showGame() is called on the
        // app thread; the await right after it expects the pause menu.
        ShowGameListener controller = (ShowGameListener) Desktop.field(scenario.screen, "controller");
        Desktop.onGdx(() -> {
            controller.showGame();
            return null;
        });
        Desktop.awaitScreen(PauseScreen.class, 5000);
        Desktop.click("Settings");
        Desktop.awaitScreen(SettingsScreen.class, 5000);
        Desktop.click("Controls");
        Desktop.awaitScreen(ControlsHelpScreen.class, 5000);
        Desktop.click("Thanks");
        Desktop.awaitScreen(SettingsScreen.class, 5000);
        // Esc goes back from the settings and from the pause menu
        Desktop.press(GLFW.GLFW_KEY_ESCAPE);
        Desktop.awaitScreen(PauseScreen.class, 5000);
        Desktop.press(GLFW.GLFW_KEY_ESCAPE);
        Desktop.awaitScreen(GameScreen.class, 5000);

        // The state is changed on the server's game from the test thread, not the Gdx thread. The
        // client learns of it only through the game's own sync, which leads it to the results
        // screen.
        scenario.hosted().setState(GameState.POSTGAME);
        Desktop.awaitScreen(GameCompletedScreen.class, 10000);
    }
}
