/*
 * Fetches a global leaderboard for one map and game mode and lists its entries, with a Back
 * button. The constructor registers the screen as the achievement manager's scores listener and
 * asks the service for the board. The results arrive later through onScoresLoaded, which rebuilds
 * the hidden ranking table from the service's entry list and makes it visible. The map's content
 * hash picks the board, the mode decides both the sort order and how scores are printed, and the
 * player's own entry is highlighted.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.LeaderboardEntry;
import com.zenvorix.valhalla.achievements.steam.ScoresListener;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screen.game.StageScreen;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.client.RecordRanker;

import java.util.List;

public class LeaderboardScreen extends StageScreen implements ScoresListener {

    private SkinHolder skinHolder;
    private AchievementManager achievementManager;
    private Table rankingTable;
    private TextButton backButton;
    private final Screen previousScreen;
    private final ScreenController screenManager;
    private GameMode mode;
    private static final String TAG = "d";
    /**
     * Static, so the cursor is built on the first show of any instance and reused by all later
     * ones.
     */
    private static Cursor cursor;

    public LeaderboardScreen(SkinHolder skinHolder, BackListener backListener, AchievementManager achievementManager, GameMap map, boolean wantsTeamGame, GameMode gameMode, Screen previousScreen, ScreenController screenManager) {
        super(skinHolder, backListener);
        this.mode = gameMode;
        this.skinHolder = skinHolder;
        this.achievementManager = achievementManager;
        this.previousScreen = previousScreen;
        this.screenManager = screenManager;
        // Registered before the fetch below so that the callback for that fetch reaches this
        // screen.
        achievementManager.setListener(this);
        new Label("Leaderboards", skinHolder.skin).setPosition(400f, 400f);
        Table rootTable = new Table();
        rootTable.setFillParent(true);
        this.rankingTable = new Table();
        this.rankingTable.align(10);
        this.rankingTable.pad(5f);
        // Stays hidden until onScoresLoaded fills it.
        this.rankingTable.setVisible(false);
        ScrollPane pane = new ScrollPane(this.rankingTable);
        // Turns off horizontal scrolling and keeps vertical scrolling for long lists.
        pane.setScrollingDisabled(true, false);
        rootTable.add(pane).fill().expand();
        this.stage.addActor(rootTable);
        String contentHash = map.contentHash;
        // Race boards sort ascending, so the lowest score ranks first. Every other mode sorts
        // descending, so the highest score ranks first.
        com.zenvorix.valhalla.achievements.api.SortOrder sortOrder = GameMode.RACE == gameMode ? com.zenvorix.valhalla.achievements.api.SortOrder.ASCENDING : com.zenvorix.valhalla.achievements.api.SortOrder.DESCENDING;
        achievementManager.service.fetchLeaderboard(contentHash, sortOrder, gameMode, wantsTeamGame);
        this.backButton = new TextButton("Back", skinHolder.skin);
        // Final copies captured by the anonymous listener below.
        final Screen screen = previousScreen;
        final ScreenController screenController = screenManager;
        this.backButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                screenController.showScreen(screen, false);
            }
        });
        this.backButton.setPosition(5f, 5f);
        this.stage.addActor(this.backButton);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
        Gdx.gl.glClear(16384);
        this.stage.act(delta);
        this.stage.draw();
    }

    @Override
    public void show() {
        if (cursor == null) {
            com.badlogic.gdx.graphics.Pixmap pm = new Pixmap(Gdx.files.internal("sprites/cursor/cursor.png"));
            cursor = Gdx.graphics.newCursor(pm, 0, 0);
            pm.dispose();
        }
        Gdx.graphics.setCursor(cursor);
        Gdx.input.setInputProcessor(this.stage);
    }

    @Override
    public final void onScoresLoaded() {
        List<LeaderboardEntry> list = this.achievementManager.service.getLeaderboardEntries();
        // Clearing first means a repeated callback replaces the list instead of adding a second
        // copy.
        this.rankingTable.clearChildren();
        this.rankingTable.setVisible(true);
        // An empty half-scale label acts as a spacer above the heading.
        Label empty = new Label("", this.skinHolder.skin);
        empty.setFontScale(0.5f);
        this.rankingTable.add(empty).row();
        Label label = new Label("Global ranking", this.skinHolder.skin);
        label.setColor(Color.GOLD);
        label.setFontScale(1.5f);
        this.rankingTable.add(label).align(10).row();

        // Ranks count from 1 in the order the service returns entries. Outside race mode the third
        // entry reads "3. 1500: " followed by element 1 of its names.
        int position = 1;
        for (LeaderboardEntry en : list) {
            Label lb;
            if (this.mode == GameMode.RACE) {
                // Race scores are divided by 1000 before formatting, so a score of 61234 reaches
                // formatTime as 61.234.
                String time = RecordRanker.formatTime(en.getScore() / 1000.0f);
                lb = new Label(position + ". " + time + ": " + ((String) en.names.get(1)), this.skinHolder.skin);
            } else {
                lb = new Label(position + ". " + en.score + ": " + ((String) en.names.get(1)), this.skinHolder.skin);
            }

            this.rankingTable.add(lb).align(10).row();
            ++position;

            try {
                // The player id is turned into a string to compare with the entry's playerId. If
                // reading the id throws, the trace is printed and the row keeps its default
                // colour.
                if (("" + this.achievementManager.getPlayerId()).equals(en.playerId)) {
                    lb.setColor(Color.SCARLET);
                }
            } catch (AchievementException exception) {
                exception.printStackTrace();
            }
        }
    }
}
