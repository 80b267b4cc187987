/*
 * Brings a run config up to its GameScreen and hands back that screen and its client. reach()
 * starts the desktop program, clicks a team first when one is given, and waits until the client's
 * synced game counts the bots plus one more player. synced() and hosted() let a test read the same
 * game from both sides: the client's copy, and the server world's game reached through the
 * screen's renderer.
 */
package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.screen.game.GameScreen;
import com.zenvorix.valhalla.screen.game.TeamSelectScreen;

import static org.junit.Assert.assertNotNull;

/** A run config started in the desktop program, up to its game screen with its bots joined. */
public final class Scenario {
    public final GameScreen screen;
    public final GameClient client;

    /**
     * The client is taken from the screen's private field, so it is the same client the screen
     * draws from.
     */
    private Scenario(GameScreen screen) throws Exception {
        this.screen = screen;
        this.client = (GameClient) Desktop.field(screen, "client");
    }

    public static Scenario reach(String runConfig, int bots, String team) throws Exception {
        Desktop.start(runConfig);
        // With a team given, the click waits until the team select screen shows and the host's
        // client counts at least one player in its synced game.
        if (team != null) {
            TeamSelectScreen teams = Desktop.awaitScreen(TeamSelectScreen.class, 60000);
            GameClient host = (GameClient) Desktop.field(teams, "listener");
            Headless.await("the host joined the game", 30000, () -> host.getGame().getGame() != null
                    && host.getGame().getGame().getPlayers().size() >= 1);
            Desktop.click(team);
        }
        Scenario scenario = new Scenario(Desktop.awaitScreen(GameScreen.class, 60000));
        assertNotNull("HUD", Desktop.field(scenario.screen, "hud"));
        // The timeout grows with the bot count, 30 s plus 2 s per bot: 10 bots allow 50 s. The
        // count must equal bots plus one exactly, so with 0 bots the wait is for a single player.
        Headless.await("bots joined", 30000 + 2000L * bots, () -> scenario.synced() != null
                && scenario.synced().getPlayers().size() == bots + 1);
        return scenario;
    }

    /** The game as the client synced it from the server. */
    public GameSession synced() {
        return client.getGame().getGame();
    }

    /** The hosted game on the server. */
    public GameSession hosted() throws Exception {
        // Reached through the screen's private renderer, whose world holds the server-side game
        // rather than the client's synced copy.
        GameRenderer renderer = (GameRenderer) Desktop.field(screen, "renderState");
        return renderer.worldState.getWorld().game.getGame();
    }
}
