/*
 * Shows the race ranking under a back button: a large header above a table that scrolls vertically
 * and holds one RankingTable built from the given session and players. The back listener, the
 * previous screen and the screen controller are passed to BackButtonScreen.
 */
package com.zenvorix.valhalla.screen.race;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.ui.endgame.BackButtonScreen;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;

public final class RaceRankingScreen extends BackButtonScreen
{
    public RaceRankingScreen(
        SkinHolder skinHolder,
        BackListener backListener,
        Screen screen,
        ScreenController screenManager,
        GameSession session,
        List<Player2> players)
    {
        super(skinHolder, backListener, screen, screenManager);

        Table table = new Table();
        // Aligned to the top with 20 pixels of padding, so the header stays at the top of the
        // screen whatever the number of rows.
        table.align(Align.top);
        table.padTop(20);
        table.setFillParent(true);

        Label header = new Label("Race completion ranking", skinHolder.skin);
        header.setFontScale(2.0f);
        table.add(header).space(10.0f).row();

        Table rankingTable = new Table();
        ScrollPane scroll = new ScrollPane(rankingTable);
        table.add(scroll);
        // Horizontal scrolling is disabled and vertical scrolling is left on, so a long ranking
        // scrolls down only.
        scroll.setScrollingDisabled(true, false);

        RankingTable scoreTable = new RankingTable(skinHolder.skin, session, players);
        rankingTable.add(scoreTable);

        stage.addActor(table);
        // Z-index 0 draws this table beneath any actors added to the stage before it.
        table.setZIndex(0);
    }
}
