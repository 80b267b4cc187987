/*
 * Builds the zombie-survival results screen: a title chosen from the round's live enemy count,
 * four bonus rows, a total, a high score, the time played and up to three star images. The
 * constructor places every actor on the stage inherited from PostGameScreen and fills the values
 * from the session's bonus score board and the score stored by the achievement manager. It then
 * hides most of the actors and starts a background thread that reveals them in timed steps, ending
 * with the buttons. render draws the stage each frame and sets skipRequested when ENTER is
 * pressed, and the thread checks that flag before each pause. The view state's done flag and stage
 * count are read once in the constructor and reset there.
 */
package com.zenvorix.valhalla.screen.levelend;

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
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.PlayerGameScore;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.ZombieSurvivalGame;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.ui.endgame.PostGameScreen;
import com.zenvorix.valhalla.ui.endgame.ViewState;
import com.zenvorix.valhalla.screen.results.ScoreboardScreen;
import com.zenvorix.valhalla.world.client.RecordRanker;

public class LevelEndScreen extends PostGameScreen
{
    private static final String TAG = "a";

    /**
     * One layout object is reused to measure several labels, so each measurement has to come
     * directly before the position that uses its width.
     */
    private GlyphLayout layout;
    private Label resultTitle;

    private Label newHighScoreLabel;

    // High score
    private Label highScoreLabel;
    private Label highScoreValue;

    // Totals
    private Label totalLabel;
    private Label totalValue;

    // Stars
    private Image star1;
    private Image star2;
    private Image star3;

    // Stats
    private Label timeBonusLabel;
    private Label timeBonusValue;
    private Label coinBonusLabel;
    private Label coinBonusValue;
    private Label enemyBonusLabel;
    private Label enemyBonusValue;
    private Label coolBonusLabel;
    private Label coolBonusValue;
    private Label timeLabel;
    private Label timeValue;
    /**
     * Written by render on the render thread and read by the reveal thread; once set, it stays
     * true for the rest of that reveal.
     */
    private boolean skipRequested;

    public LevelEndScreen(
        SkinHolder skinHolder,
        BackListener backListener,
        SpriteLibrary spriteLibrary,
        SoundManager soundManager,
        SessionSource sessionSource,
        GameServer gameServer,
        ViewState viewState,
        RecordRanker recordRanker,
        ScreenController screenManager,
        AchievementManager achievements,
        MapManager mapManager,
        StringCallback screenCallback,
        UpnpPortMapper upnp,
        GameProvider provider)
    {
        super(skinHolder, backListener, spriteLibrary, sessionSource, gameServer, viewState,
            recordRanker, screenManager, achievements, mapManager, screenCallback, upnp, soundManager,
            provider);

        this.skipRequested = false;
        this.layout = new GlyphLayout();
        this.resultTitle = new Label("Level Cleared!", skinHolder.skin);
        this.resultTitle.setColor(Color.PURPLE);
        this.resultTitle.setFontScale(3.0f);

        // Both casts assume the provider holds a ZombieSurvivalGame whose round is a
        // ZombieSurvivalGameRound; any other game throws ClassCastException here.
        ZombieSurvivalGame survivalGame = ((ZombieSurvivalGame) provider.getGame());
        // The overrun text needs strictly more live enemies than the limit: with a limit of 50, 51
        // live enemies gives the two-line text at scale 2, while 50 gives "You died" at scale 3.
        if(((ZombieSurvivalGameRound) survivalGame.getGameRound()).getLiveEnemies() > survivalGame.maxLiveEnemies)
        {
            this.resultTitle.setText("You were overrun \n     by zombies!");
            this.resultTitle.setFontScale(2.0f);
        }
        else
        {
            this.resultTitle.setText("You died");
            this.resultTitle.setFontScale(3.0f);
        }

        this.newHighScoreLabel = new Label("New high score!", skinHolder.skin);
        this.newHighScoreLabel.setColor(Color.GOLD);
        this.newHighScoreLabel.setFontScale(0.7f);

        this.highScoreLabel = new Label("High score ", skinHolder.skin);
        this.highScoreValue = new Label("", skinHolder.skin);
        this.highScoreLabel.setFontScale(1.3f);
        this.highScoreValue.setFontScale(1.3f);

        this.totalLabel = new Label("Total ", skinHolder.skin);
        this.totalValue = new Label("", skinHolder.skin);
        this.totalValue.setColor(Color.GOLD);
        this.totalLabel.setColor(Color.GOLD);
        this.totalLabel.setFontScale(1.5f);
        this.totalValue.setFontScale(1.5f);

        this.star1 = new Image(spriteLibrary.regions.get((short) 67));
        this.star2 = new Image(spriteLibrary.regions.get((short) 67));
        this.star3 = new Image(spriteLibrary.regions.get((short) 67));

        // The stars are spaced 100 apart starting at x 170, which puts them at x 170, 270 and 370,
        // all at y 250.
        float space = 100;
        this.star1.setPosition(170, 250);
        this.star2.setPosition(star1.getX() + space, star1.getY());
        this.star3.setPosition(star2.getX() + space, star1.getY());

        this.stage.addActor(star1);
        this.stage.addActor(star2);
        this.stage.addActor(star3);

        this.timeBonusLabel = new Label("Time bonus ", skinHolder.skin);
        this.timeBonusLabel.setFontScale(1.4f);

        this.timeBonusValue = new Label("0", skinHolder.skin);
        this.timeBonusValue.setFontScale(1.4f);

        this.coinBonusLabel = new Label("Coin bonus ", skinHolder.skin);
        this.coinBonusLabel.setFontScale(1.4f);

        this.coinBonusValue = new Label("0", skinHolder.skin);
        this.coinBonusValue.setFontScale(1.4f);

        this.enemyBonusLabel = new Label("Enemy bonus", skinHolder.skin);
        this.enemyBonusValue = new Label("0", skinHolder.skin);
        this.enemyBonusLabel.setFontScale(1.4f);
        this.enemyBonusValue.setFontScale(1.4f);

        this.coolBonusLabel = new Label("Cool bonus ", skinHolder.skin);
        this.coolBonusLabel.setFontScale(1.4f);

        this.coolBonusValue = new Label("0", skinHolder.skin);
        this.coolBonusValue.setFontScale(1.4f);

        this.timeLabel = new Label("Time ", skinHolder.skin);
        this.timeValue = new Label("0 : 21 : 32", skinHolder.skin);

        // The values table starts spaceX to the right of the labels table, at x 250 + 180 = 430,
        // and both tables share y 170.
        float baseX = 250;
        float baseY = 170;
        float spaceX = 180;

        this.timeLabel.setPosition(10, 450);
        this.timeValue.setPosition(timeLabel.getX() + 50, timeLabel.getY());

        // Labels and values sit in two separate tables with four rows each in the same order, so
        // row i of one lines up with row i of the other; labels are left-aligned and values
        // right-aligned.
        Table bonusLabels = new Table();
        bonusLabels.setPosition(baseX, baseY);
        bonusLabels.add(timeBonusLabel).left().row();
        bonusLabels.add(coinBonusLabel).left().row();
        bonusLabels.add(enemyBonusLabel).left().row();
        bonusLabels.add(coolBonusLabel).left();

        Table bonusValue = new Table();
        bonusValue.setPosition(baseX + spaceX, bonusLabels.getY());
        bonusValue.add(timeBonusValue).right().row();
        bonusValue.add(coinBonusValue).right().row();
        bonusValue.add(enemyBonusValue).right().row();
        bonusValue.add(coolBonusValue).right();

        this.stage.addActor(bonusLabels);
        this.stage.addActor(bonusValue);

        this.stage.addActor(timeLabel);
        this.stage.addActor(timeValue);

        layout.setText(newHighScoreLabel.getStyle().font, newHighScoreLabel.getText());

        // Centers on x 320 by subtracting half the scaled width: text 200 wide at scale 0.7 is 140
        // wide, so x = 320 - 70 = 250.
        newHighScoreLabel.setPosition(320f - (layout.width * newHighScoreLabel.getFontScaleX()) / 2f, 50f);

        layout.setText(this.highScoreLabel.getStyle().font, this.highScoreLabel.getText());
        // Centered the same way, 100 above the new-high-score label's current y, which gives y
        // 150.
        this.highScoreLabel.setPosition(
            320f - (layout.width * highScoreLabel.getFontScaleX()) / 2f,
            newHighScoreLabel.getY() + 100f);
        this.highScoreValue.setPosition(0, this.highScoreLabel.getY() - 10);

        layout.setText(this.totalLabel.getStyle().font, this.totalLabel.getText());
        float totalLabelWidth = (layout.width * totalLabel.getFontScaleX());
        // The total label has a fixed spot at (230, 70), and its value starts 65 past the label's
        // scaled width and 12 higher.
        this.totalLabel.setPosition(230, 70);
        this.totalValue.setPosition(totalLabel.getX() + totalLabelWidth + 65, totalLabel.getY() + 12);
        layout.setText(this.totalValue.getStyle().font, this.totalValue.getText());
        float totalValueWidth = (layout.width * totalValue.getFontScaleX());

        layout.setText(newHighScoreLabel.getStyle().font, newHighScoreLabel.getText());
        float newBestWidth = (layout.width * newHighScoreLabel.getFontScaleX());
        // Puts the notice 25 below the total label at y 45, shifted right by half the measured
        // width of the total value.
        this.newHighScoreLabel.setPosition(
            totalValue.getX() + totalValueWidth / 2,
            totalLabel.getY() - 25);

        stage.addActor(this.newHighScoreLabel);
        stage.addActor(this.totalLabel);
        stage.addActor(this.totalValue);

        // Measured only after the title text and scale are final, so the centering uses the width
        // of the text actually shown.
        layout.setText(this.resultTitle.getStyle().font, this.resultTitle.getText());
        this.resultTitle.setPosition(320f - (layout.width * resultTitle.getFontScaleX()) / 2f, 380);

        stage.addActor(this.resultTitle);

        // The done flag is consumed here: it decides whether a new high score is flagged and is
        // then cleared so a later screen does not show the notice again.
        if(state.done)
        {
            state.done = false;
            this.newHighScoreLabel.setVisible(true);
        }
        else
        {
            this.newHighScoreLabel.setVisible(false);
        }

        // Captured in a local so the reveal thread can use it. The star count is reset to 1 for
        // whatever reads it next.
        int worldManager = state.stage;
        state.stage = 1;

        // Coin and enemy values come from the merged score, while the time and cool bonuses are
        // read from fields of the board itself.
        ScoreBoard scoreBoard = this.sessionSource.getSession().getGame().getGame().getBonusScores();
        PlayerGameScore score = scoreBoard.mergeScores();

        int totalScore = scoreBoard.getTotalScore2();

        // The stored score is looked up by the map's content hash, the game mode and the session's
        // localGame value.
        long highScores = this.achievementManager.getScore(gameProvider.getGame().getMapConfig().contentHash,
            gameProvider.getGame().getGameMode(), this.sessionSource.getSession().localGame);
        this.totalValue.setText(String.valueOf(totalScore));
        this.highScoreValue.setText(String.valueOf(highScores));

        this.timeBonusValue.setText(scoreBoard.bonusScore + "");
        this.coolBonusValue.setText(scoreBoard.extraScore + "");

        this.coinBonusValue.setText(score.getCoinScore() + "");
        this.enemyBonusValue.setText(score.getEnemyScore() + "");

        this.showButtons();

        // The displayed time is the current round time, passed as a float to
        // RecordRanker.formatTime.
        String timeText = RecordRanker.formatTime((float) this.sessionSource.getSession().getGame().getGame()
            .getGameRound()
            .getCurrentRoundTime());
        timeValue.setText(timeText);

        this.audio.playSound((short) 56);
        this.audio.playSound((short) 9004);
        // Cleared just before the reveal thread starts, so every pause is active until ENTER is
        // pressed.
        this.skipRequested = false;

        // The buttons stay hidden until the reveal thread reaches its last step.
        detailsButton.setVisible(false);
        continueButton.setVisible(false);
        leaderboardsButton.setVisible(false);

        this.hideButtons();
        this.star1.setVisible(false);
        this.star2.setVisible(false);
        this.star3.setVisible(false);

        timeBonusLabel.setVisible(false);
        timeBonusValue.setVisible(false);

        coinBonusValue.setVisible(false);
        coinBonusLabel.setVisible(false);

        enemyBonusValue.setVisible(false);
        enemyBonusLabel.setVisible(false);

        coolBonusValue.setVisible(false);
        coolBonusLabel.setVisible(false);

        totalValue.setVisible(false);
        totalLabel.setVisible(false);

        // Saves whether the notice was switched on above, because the label is hidden now and the
        // thread uses this value to show it again together with the total.
        boolean newBestState = this.newHighScoreLabel.isVisible();
        newHighScoreLabel.setVisible(false);

        // Reveals the results step by step; pauses are skipped once ENTER was pressed
        Thread bonusThread = new Thread()
        {
            // Without a skip, the steps take 3 + 1 + 2 + 1.5 + 1 = 8.5 seconds, plus 0.2 seconds
            // for each extra star; with three stars that is 8.9 seconds. After ENTER, every later
            // pause is skipped, but a sleep that has already started still runs to its end.
            @Override
            public final void run()
            {
                try
                {
                    // An interrupt only prints the stack trace, and the sequence continues to its
                    // next step.
                    if(!skipRequested) Thread.sleep(3000);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }

                if(true)
                {
                    coinBonusValue.setVisible(true);
                    coinBonusLabel.setVisible(true);

                    try
                    {
                        if(!skipRequested) Thread.sleep(1000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    enemyBonusValue.setVisible(true);
                    enemyBonusLabel.setVisible(true);

                    coolBonusValue.setVisible(false);
                    coolBonusLabel.setVisible(false);

                    try
                    {
                        if(!skipRequested) Thread.sleep(2000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    totalValue.setVisible(true);
                    totalLabel.setVisible(true);
                    newHighScoreLabel.setVisible(newBestState);

                    // This extra sound plays only when the notice is shown.
                    if(newBestState)
                    {
                        audio.playSound((short) 9001);
                    }

                    try
                    {
                        if(!skipRequested) Thread.sleep(1500);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // How well did you do
                    star1.setVisible(true);
                    // worldManager holds the star count taken from the view state: 1 shows one
                    // star, 2 shows two, and 3 or more shows all three, with 200 ms between stars.
                    if(worldManager > 1)
                    {
                        try
                        {
                            if(!skipRequested) Thread.sleep(200);
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        star2.setVisible(true);
                    }

                    if(worldManager > 2)
                    {
                        try
                        {
                            if(!skipRequested) Thread.sleep(200);
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        star3.setVisible(true);
                    }

                    try
                    {
                        if(!skipRequested) Thread.sleep(1000);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    detailsButton.setVisible(true);
                    continueButton.setVisible(true);
                    leaderboardsButton.setVisible(true);
                }

                // This closing sound is left out only when there is a new high score and ENTER was
                // pressed; with no new high score it always plays.
                if(!newBestState || !skipRequested) audio.playSound((short) 9007);

                // Called from the background thread after the three buttons have been made
                // visible.
                showButtons();
            }
        };

        bonusThread.start();
    }

    @Override
    public final Screen createBackScreen()
    {
        // Going back opens the scoreboard screen and passes this screen to it.
        return new ScoreboardScreen(this.skinHolder, this.screenCallback,
            this.sessionSource, this.textureManager, this.screenManager, this);
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void hide()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void render(float delta)
    {
        // Clears the frame to dark grey before the stage is updated and drawn.
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.stage.act(delta);
        this.stage.draw();

        // ENTER only sets the flag; the reveal thread sees it at its next pause check.
        if(Gdx.input.isKeyJustPressed(Input.Keys.ENTER))
        {
            this.skipRequested = true;
        }
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void resume()
    {
    }
}
