/*
 * Shows the scoreboard for every player of the current game session as a vertical stack of
 * PlayerScoreCard tables inside a scroll pane that fills the screen. The back button and return
 * screen come from the parent class.
 */
package com.zenvorix.valhalla.screen.results;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.endgame.BackButtonScreen;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.Player;

public final class ScoreboardScreen extends BackButtonScreen {
    private SessionSource session;
    private SpriteLibrary assets;

    public ScoreboardScreen(SkinHolder skinHolder, BackListener backListener, SessionSource sessionSource, SpriteLibrary textureManager,
                            ScreenController screenManager, Screen backScreen) {
        super(skinHolder, backListener, backScreen, screenManager);

        session = sessionSource;
        assets = textureManager;

        GameSession gameSession = sessionSource.getSession().getGame().getGame();

        Table table = new Table();
        ScrollPane scrollPane = new ScrollPane(table);
        scrollPane.setFillParent(true);
        // Scrolling is disabled horizontally and left on vertically, so extra cards are reached by
        // scrolling down.
        scrollPane.setScrollingDisabled(true, false);

        table.align(Align.left);

        for (Player player : gameSession.getPlayers()) {
            Table playerInfoTable = new PlayerScoreCard(skinHolder.skin, player, gameSession, textureManager);
            // Each card fills its row and is spaced 40 units from the one above.
            table.add(playerInfoTable).fillX().fillY().spaceTop(40f).row();
        }

        stage.addActor(scrollPane);
        // Z index 0 draws the scroll pane first, beneath any actors the parent class has already
        // added to the stage.
        scrollPane.setZIndex(0);
    }
}
