/*
 * Shows the end-of-level results and reveals them in timed steps. The constructor builds every
 * label, star image and table, fills them from the current game session's score board, the stored
 * high score and the round time, and then hides them all. A background thread makes them visible
 * again one group at a time, ending with the buttons. render draws the stage each frame and sets
 * skipRequested when Enter is pressed, and the thread reads that flag to drop its remaining
 * pauses. The ViewState high-score flag and star count are read here and then reset.
 */
package com.zenvorix.valhalla.screen.results;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.endgame.PostGameScreen;
import com.zenvorix.valhalla.ui.endgame.ViewState;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.PlayerGameScore;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;

public class LevelClearedScreen extends PostGameScreen {
    private static final String TAG = "a";
    /**
     * Set by render on Enter and read by the reveal thread before each pause; it is reset to false
     * in the constructor just before the thread starts.
     */
    private boolean skipRequested = false;
    private GlyphLayout layout;
    private Label levelClearedLabel, newHighScoreLabel, highScoreLabel, highScoreValueLabel;
    private Label totalLabel, totalValueLabel;
    private Image star1Image, star2Image, star3Image;
    private Label timeBonusLabel, timeBonusValueLabel;
    private Label coinBonusLabel, coinBonusValueLabel;
    private Label enemyBonusLabel, enemyBonusValueLabel;
    private Label coolBonusLabel, coolBonusValueLabel;
    private Label timeLabel, timeValueLabel;

    public LevelClearedScreen(SkinHolder skinHolder, BackListener backListener, SpriteLibrary textureManager, SoundManager audio,
                              SessionSource sessionSource, GameServer server,
                              ViewState viewState, RecordRanker recordRanker, ScreenController screenManager,
                              AchievementManager achievementManager, MapManager mapManager, StringCallback stringCallback,
                              UpnpPortMapper portMapper, GameProvider gameProvider) {
        super(skinHolder, backListener, textureManager, sessionSource, server, viewState, recordRanker, screenManager,
                achievementManager, mapManager, stringCallback, portMapper,
                audio, gameProvider);

        audio.playSound((short) 56);

        layout = new GlyphLayout();

        levelClearedLabel = new Label("Level Cleared!", skinHolder.skin);
        levelClearedLabel.setColor(Color.WHITE);
        levelClearedLabel.setFontScale(3.0f);

        newHighScoreLabel = new Label("New high score!", skinHolder.skin);
        newHighScoreLabel.setColor(Color.GOLD);
        newHighScoreLabel.setFontScale(0.7f);

        highScoreLabel = new Label("High score ", skinHolder.skin);
        highScoreValueLabel = new Label("", skinHolder.skin);
        highScoreLabel.setFontScale(1.3f);
        highScoreValueLabel.setFontScale(1.3f);

        totalLabel = new Label("Total ", skinHolder.skin);
        totalValueLabel = new Label("", skinHolder.skin);
        totalValueLabel.setColor(Color.GOLD);
        totalLabel.setColor(Color.GOLD);
        totalLabel.setFontScale(1.5f);
        totalValueLabel.setFontScale(1.5f);

        // All three stars use the same texture region; how many of them appear is decided later by
        // the star count taken from the ViewState.
        star1Image = new Image(textureManager.regions.get((short) 67));
        star2Image = new Image(textureManager.regions.get((short) 67));
        star3Image = new Image(textureManager.regions.get((short) 67));
        // Stars sit 100 units apart on one row: x = 170, 270 and 370 at y = 250.
        star1Image.setPosition(170f, 250f);
        star2Image.setPosition(star1Image.getX() + 100, star1Image.getY());
        star3Image.setPosition(star2Image.getX() + 100, star1Image.getY());

        stage.addActor(star1Image);
        stage.addActor(star2Image);
        stage.addActor(star3Image);

        timeBonusLabel = new Label("Time bonus ", skinHolder.skin);
        timeBonusLabel.setFontScale(1.4f);
        timeBonusValueLabel = new Label("0", skinHolder.skin);
        timeBonusValueLabel.setFontScale(1.4f);

        coinBonusLabel = new Label("Coin bonus ", skinHolder.skin);
        coinBonusLabel.setFontScale(1.4f);
        coinBonusValueLabel = new Label("0", skinHolder.skin);
        coinBonusValueLabel.setFontScale(1.4f);

        enemyBonusLabel = new Label("Enemy bonus", skinHolder.skin);
        enemyBonusValueLabel = new Label("0", skinHolder.skin);
        enemyBonusLabel.setFontScale(1.4f);
        enemyBonusValueLabel.setFontScale(1.4f);

        coolBonusLabel = new Label("Cool bonus ", skinHolder.skin);
        coolBonusLabel.setFontScale(1.4f);
        coolBonusValueLabel = new Label("0", skinHolder.skin);
        coolBonusValueLabel.setFontScale(1.4f);

        timeLabel = new Label("Time ", skinHolder.skin);
        // Placeholder text only; it is replaced with the formatted round time later in the
        // constructor.
        timeValueLabel = new Label("0 : 21 : 32", skinHolder.skin);
        timeLabel.setPosition(10, 450);
        timeValueLabel.setPosition(60, timeLabel.getY());

        // Bonus names go in a left-aligned column at x = 250 and their values in a right-aligned
        // column at x = 430, at the same height, so each row reads across both tables.
        Table leftScoreTable = new Table();
        leftScoreTable.setPosition(250, 170);
        leftScoreTable.add(timeBonusLabel).left().row();
        leftScoreTable.add(coinBonusLabel).left().row();
        leftScoreTable.add(enemyBonusLabel).left().row();
        leftScoreTable.add(coolBonusLabel).left();
        Table rightScoreTable = new Table();
        rightScoreTable.setPosition(430, leftScoreTable.getY());
        rightScoreTable.add(timeBonusValueLabel).right().row();
        rightScoreTable.add(coinBonusValueLabel).right().row();
        rightScoreTable.add(enemyBonusValueLabel).right().row();
        rightScoreTable.add(coolBonusValueLabel).right();
        stage.addActor(leftScoreTable);
        stage.addActor(rightScoreTable);
        stage.addActor(timeLabel);
        stage.addActor(timeValueLabel);

        layout.setText(newHighScoreLabel.getStyle().font, newHighScoreLabel.getText());
        // Centres the label on x = 320 using its scaled text width: a text 200 wide at scale 0.7
        // is 140 wide, so it starts at 320 - 70 = 250.
        newHighScoreLabel.setPosition(320f - layout.width * newHighScoreLabel.getFontScaleX() / 2f, 50f);
        layout.setText(highScoreLabel.getStyle().font, highScoreLabel.getText());
        highScoreLabel.setPosition(320f - layout.width * highScoreLabel.getFontScaleX() / 2f, newHighScoreLabel.getY() + 100f);

        highScoreValueLabel.setPosition(0f, highScoreLabel.getY() - 10f);

        layout.setText(totalLabel.getStyle().font, totalLabel.getText());
        float totalLabelWidth = layout.width * totalLabel.getFontScaleX();
        totalLabel.setPosition(230f, 70f);
        // The total value starts 65 units past the scaled width of "Total " and is raised 12 units
        // to line up with the larger label text.
        totalValueLabel.setPosition(totalLabel.getX() + totalLabelWidth + 65f, totalLabel.getY() + 12f);

        layout.setText(totalValueLabel.getStyle().font, totalValueLabel.getText());
        float totalValueLabelWidth = layout.width * totalValueLabel.getFontScaleX();
        layout.setText(newHighScoreLabel.getStyle().font, newHighScoreLabel.getText());
        newHighScoreLabel.getFontScaleX();
        // This final position replaces the centred one set earlier: the banner sits 25 units below
        // the total row, starting half the measured width of the value label to the right of where
        // that value begins.
        newHighScoreLabel.setPosition(totalValueLabel.getX() + (totalValueLabelWidth / 2f), totalLabel.getY() - 25f);

        stage.addActor(newHighScoreLabel);
        stage.addActor(totalLabel);
        stage.addActor(totalValueLabel);

        layout.setText(levelClearedLabel.getStyle().font, levelClearedLabel.getText());
        levelClearedLabel.setPosition(320f - layout.width * levelClearedLabel.getFontScaleX() / 2f, 380f);
        stage.addActor(levelClearedLabel);
        // The ViewState flag is cleared once read, so a later results screen shows the banner only
        // if the flag is set again.
        if (state.done) {
            state.done = false;
            newHighScoreLabel.setVisible(true);
        } else {
            newHighScoreLabel.setVisible(false);
        }

        // The star count is taken from the ViewState and that field is reset to 1, so a later
        // screen shows one star unless a new count is stored first.
        final int starsToShow = state.stage;
        state.stage = 1;

        GameSession gameSession = this.sessionSource.getSession().getGame().getGame();
        ScoreBoard scoreBoard = gameSession.getBonusScores();
        // The merged score supplies the coin and enemy bonuses; the time and cool bonuses are read
        // straight from the score board fields.
        PlayerGameScore bonusScores = scoreBoard.mergeScores();
        int totalBonusScore = scoreBoard.getTotalScore2();
        // The stored high score is looked up by map, mode and the session's record category.
        long scoreValue = this.achievementManager.getScore(gameSession.getMapConfig().contentHash, gameSession.getGameMode(),
                this.sessionSource.getSession().localGame);
        totalValueLabel.setText(String.valueOf(totalBonusScore));
        highScoreValueLabel.setText(String.valueOf(scoreValue));

        timeBonusValueLabel.setText("" + scoreBoard.bonusScore);
        coolBonusValueLabel.setText("" + scoreBoard.extraScore);
        coinBonusValueLabel.setText("" + bonusScores.getCoinScore());
        enemyBonusValueLabel.setText("" + bonusScores.getEnemyScore());

        showButtons();

        // The round time is converted to float and formatted by RecordRanker before it replaces
        // the placeholder time text.
        float roundTime = (float) gameSession.getGameRound().getCurrentRoundTime();
        timeValueLabel.setText(RecordRanker.formatTime(roundTime));

        audio.playSound((short) 56);
        audio.playSound((short) 9002);

        // Buttons are shown and then hidden again here, so they stay hidden until the reveal
        // thread's final showButtons call.
        skipRequested = false;
        detailsButton.setVisible(false);
        continueButton.setVisible(false);
        leaderboardsButton.setVisible(false);

        hideButtons();

        star1Image.setVisible(false);
        star2Image.setVisible(false);
        star3Image.setVisible(false);

        timeBonusLabel.setVisible(false);
        timeBonusValueLabel.setVisible(false);
        coinBonusValueLabel.setVisible(false);
        coinBonusLabel.setVisible(false);
        enemyBonusValueLabel.setVisible(false);
        enemyBonusLabel.setVisible(false);
        coolBonusValueLabel.setVisible(false);
        coolBonusLabel.setVisible(false);

        totalValueLabel.setVisible(false);
        totalLabel.setVisible(false);
        // The banner's visibility still holds the ViewState result at this point; it is captured
        // before the banner is hidden so the thread can show it again with the total.
        final boolean displayHighScore = newHighScoreLabel.isVisible();
        newHighScoreLabel.setVisible(false);
        // Reveals the results step by step; once Enter was pressed the remaining pauses are skipped.
        Thread thread = new Thread() {
            @Override
            public final void run() {
                // A 3 second pause comes before the first bonus row; with no skip the whole reveal
                // takes up to about 9.9 seconds (3 + 1 + 1 + 2 + 1.5 + 0.2 + 0.2 + 1). A pause
                // already under way when Enter is pressed still runs to its end.
                if (!skipRequested) {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                {
                    timeBonusLabel.setVisible(true);
                    timeBonusValueLabel.setVisible(true);
                    if (!skipRequested) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }

                    coinBonusValueLabel.setVisible(true);
                    coinBonusLabel.setVisible(true);
                    if (!skipRequested) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }

                    enemyBonusValueLabel.setVisible(true);
                    enemyBonusLabel.setVisible(true);
                    coolBonusValueLabel.setVisible(false);
                    coolBonusLabel.setVisible(false);
                    if (!skipRequested) {
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }

                    totalValueLabel.setVisible(true);
                    totalLabel.setVisible(true);
                    // The banner and its sound appear only when the high-score flag was set when
                    // the screen was built.
                    newHighScoreLabel.setVisible(displayHighScore);
                    if (displayHighScore) {
                        audio.playSound((short) 9001);
                    }
                    if (!skipRequested) {
                        try {
                            Thread.sleep(1500L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }

                    // The first star always appears; for example a count of 2 adds the second star
                    // after 0.2 s and leaves the third hidden, and a count of 1 or less shows only
                    // the first.
                    star1Image.setVisible(true);
                    if (starsToShow > 1) {
                        if (!skipRequested) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        star2Image.setVisible(true);
                    }
                    if (starsToShow > 2) {
                        if (!skipRequested) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        star3Image.setVisible(true);
                    }
                    if (!skipRequested) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }

                    // The buttons become usable only at the end of the reveal, after the stars.
                    detailsButton.setVisible(true);
                    continueButton.setVisible(true);
                    leaderboardsButton.setVisible(true);

                    // This sound is left out only when a high score was shown and the reveal was
                    // skipped.
                    if (!displayHighScore || !skipRequested) {
                        audio.playSound((short) 9007);
                    }
                    showButtons();
                }
            }
        };
        thread.start();
    }

    @Override
    public void render(float f) {
        // The whole screen is cleared to a solid colour each frame before the stage is updated and
        // drawn.
        Gdx.gl.glClearColor(0.8784314f, 0.8862745f, 0.23137255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(f);
        try {
            stage.draw();
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // Enter only sets the flag; the reveal thread sees it before its next pause.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
            skipRequested = true;
        }
    }

    @Override
    public final Screen createBackScreen() {
        // The scoreboard gets this screen as its back screen, so leaving it returns here.
        return new ScoreboardScreen(skinHolder, screenCallback, sessionSource, textureManager, screenManager, this);
    }

    /**
     * The remaining lifecycle methods are intentionally empty and have no effect.
     */
    @Override
    public void resize(int i, int j) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
