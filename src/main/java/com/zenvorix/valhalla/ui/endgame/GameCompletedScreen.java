/*
 * Builds the results table for any game mode that has no results screen of its own. The parent
 * constructor calls the overridden buildButtons, which adds a title and a scrollable score table
 * to the stage. The constructor body then fills that table with rows: grouped by team in team
 * mode, or as one ranked list otherwise. Details and Leaderboards are hidden here. show plays a
 * sound before handing over to the parent, which sets the cursor and input.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.scoreboard.ScoreRow;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.KillDeathComparator;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameCompletedScreen extends PostGameScreen {

    private GlyphLayout glyphLayout;
    private Table rootTable;
    private Label titleLabel;
    /**
     * These fields are assigned inside buildButtons while the parent constructor runs. They have
     * no initializers, so Java leaves those values in place afterwards. Giving any of them an
     * initializer would reset it once the parent constructor returns.
     */
    private Table scoreTable;
    private TeamColors rowStyle;

    public GameCompletedScreen(SkinHolder skinHolder, BackListener backListener, SpriteLibrary textureManager, SoundManager soundManager, SessionSource sessionSource, GameServer gameServer, ViewState state, RecordRanker recordRanker, ScreenController screenManager, AchievementManager achievementManager, MapManager mapManager, StringCallback stringCallback, UpnpPortMapper upnpPortMapper, GameProvider gameProvider) {
        super(skinHolder, backListener, textureManager, sessionSource, gameServer, state, recordRanker, screenManager, achievementManager, mapManager, stringCallback, upnpPortMapper, soundManager, gameProvider);
        glyphLayout = new GlyphLayout();
        this.detailsButton.setVisible(false);
        this.leaderboardsButton.setVisible(false);
        // Makes Continue and the menu image visible, and also Select map on a host.
        showButtons();
        // scoreTable and rowStyle were created by buildButtons during the super constructor
        GameSession gameSession = sessionSource.getSession().getGame().getGame();
        ScoreRow row;
        // In team mode each team gets a header row, a colour row and then its members. The return
        // below keeps the solo list from being added too. For two teams of three players that is 2
        // + 3 rows per team, 10 rows in all.
        if (gameSession.getTeamMode() == TeamMode.TEAMS) {
            for (Team t : gameSession.getTeams()) {
                row = new ScoreRow(this.skinHolder.skin, this.rowStyle);
                row.setTeam(t);
                this.scoreTable.add(row).spaceTop(20f).row();
                ScoreRow rs = new ScoreRow(this.skinHolder.skin, this.rowStyle);
                rs.setTeamColor(t.getColor());
                this.scoreTable.add(rs).row();
                // The player list is copied and sorted again for every team and then filtered by
                // membership, so each team's members appear in kill-death order.
                CopyOnWriteArrayList<Player> players = sessionSource.getSession().getGame().getGame().copyPlayers();
                List<Player> playerList = new ArrayList<>();
                playerList.addAll(players);
                Collections.sort(playerList, new KillDeathComparator());
                for (Player player : playerList) {
                    // A player whose id is in no team's map gets no row in team mode.
                    if (t.getPlayers().containsKey(player.getId())) {
                        ScoreRow playerRow = new ScoreRow(this.skinHolder.skin, this.rowStyle);
                        playerRow.setPlayer(player, t.getColor(), gameSession.getGameMode());
                        this.scoreTable.add(playerRow).row();
                    }
                }
            }
            return;
        }
        // Solo modes get one mode header, then every player in kill-death order, each coloured
        // with the player's own colour instead of a team colour.
        ScoreRow headerRow = new ScoreRow(this.skinHolder.skin, this.rowStyle);
        headerRow.setModeHeader(gameSession.getGameMode());
        this.scoreTable.add(headerRow).row();
        CopyOnWriteArrayList<Player> players = sessionSource.getSession().getGame().getGame().copyPlayers();
        List<Player> playerList = new ArrayList<>();
        playerList.addAll(players);
        Collections.sort(playerList, new KillDeathComparator());
        for (Player player : playerList) {
            ScoreRow soloRow = new ScoreRow(this.skinHolder.skin, this.rowStyle);
            soloRow.setPlayer(player, player.getColor(), gameSession.getGameMode());
            this.scoreTable.add(soloRow).row();
        }
    }

    @Override
    public final void show() {
        this.audio.playSound((short) 56);
        super.show();
    }

    @Override
    protected final Screen createBackScreen() {
        // Details, the only caller of this method, is hidden in the constructor, so the null
        // result is not used while that button stays hidden.
        return null;
    }

    @Override
    protected final void buildButtons(BackListener backListener) {
        // The parent first builds the exit image, the navigation buttons and their table. This
        // override then adds the title and the score area.
        super.buildButtons(backListener);
        this.rootTable = new Table();
        this.rootTable.setFillParent(true);
        this.rootTable.padTop(20f);
        this.stage.addActor(this.rootTable);
        this.rootTable.align(2);
        this.titleLabel = new Label("Game completed", this.skinHolder.skin);
        this.titleLabel.setFontScale(2f);
        this.rootTable.add(this.titleLabel).spaceBottom(20f).row();
        this.rowStyle = new TeamColors();
        this.scoreTable = new Table();
        ScrollPane pane = new ScrollPane(this.scoreTable);
        pane.setWidth(400f);
        pane.setHeight(180f);
        // Centres the 400-wide pane on x = 320: 320 - 400 / 2 = 120.
        pane.setPosition(320f - (pane.getWidth() / 2.0f), 150f);
        this.rootTable.add(pane).row();
    }
}
