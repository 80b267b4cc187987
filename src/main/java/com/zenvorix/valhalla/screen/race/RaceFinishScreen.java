/*
 * Builds the race results screen: a result line, up to three coin images, the last time, the best
 * time and a new-best notice, stacked in one table that fills the stage. The constructor takes the
 * values the view state holds (coin count in stage, new-best flag in done, race time in progress)
 * and resets each one. It compares the race time with the record stored by the achievement
 * manager. Going back opens a ranking screen built from the newest world snapshot's objects, and
 * the leaderboard action opens a leaderboard for the current map and game mode.
 */
package com.zenvorix.valhalla.screen.race;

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
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.network.worldupdate.UpdateException;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.ui.endgame.LeaderboardScreen;
import com.zenvorix.valhalla.ui.endgame.PostGameScreen;
import com.zenvorix.valhalla.ui.endgame.ViewState;
import com.zenvorix.valhalla.world.client.RecordRanker;

public final class RaceFinishScreen extends PostGameScreen
{
    private GlyphLayout layout;

    private Image coinIcon1;
    private Image coinIcon2;
    private Image coinIcon3;

    private Label newBestLabel;
    private Label newBestValue;

    private Label bestTimeLabel;
    private Label bestTimeValue;
    private Label lastTimeLabel;
    private Label lastTimeValue;
    private Label resultLabel;

    public RaceFinishScreen(
        SkinHolder skinHolder,
        BackListener backListener,
        SpriteLibrary spriteLibrary,
        SoundManager audio,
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
            recordRanker, screenManager, achievements, mapManager, screenCallback, upnp, audio,
            provider);

        audio.playSound((short) 56);

        layout = new GlyphLayout();

        coinIcon1 = new Image(spriteLibrary.regions.get((short) 67));
        coinIcon2 = new Image(spriteLibrary.regions.get((short) 67));
        coinIcon3 = new Image(spriteLibrary.regions.get((short) 67));

        // The three coin images form a single row in their own table, which is then added as one
        // row of the main table.
        Table coinTable = new Table();
        coinTable.add(coinIcon1);
        coinTable.add(coinIcon2);
        coinTable.add(coinIcon3);

        newBestLabel = new Label("New best time!", skinHolder.skin);
        newBestValue = new Label("", skinHolder.skin);
        newBestLabel.setColor(Color.GOLD);
        newBestValue.setColor(newBestLabel.getColor());
        newBestLabel.setFontScale(1.5f);
        newBestValue.setFontScale(1.5f);

        bestTimeLabel = new Label("Your best time ", skinHolder.skin);
        bestTimeValue = new Label("", skinHolder.skin);
        bestTimeLabel.setFontScale(1.3f);
        bestTimeValue.setFontScale(1.3f);
        bestTimeValue.setColor(Color.GOLD);
        bestTimeLabel.setColor(Color.GOLD);

        lastTimeLabel = new Label("Your last time ", skinHolder.skin);
        lastTimeValue = new Label("", skinHolder.skin);
        lastTimeLabel.setFontScale(2.0f);
        lastTimeValue.setFontScale(2.0f);

        // Rows from top to bottom are the result, the coins, last time, best time and the new-best
        // notice; the 20-pixel spacing separates these groups.
        Table textTable = new Table();
        resultLabel = new Label("", skinHolder.skin);
        resultLabel.setFontScale(2.0f);

        // Filling the parent sizes the table to the stage, so its contents are laid out centred.
        textTable.setFillParent(true);
        textTable.add(resultLabel).spaceBottom(20.0f).row();
        textTable.add(coinTable).spaceBottom(20.0f).row();
        textTable.add(lastTimeLabel).row();
        textTable.add(lastTimeValue).row();
        textTable.add(bestTimeLabel).spaceTop(20.0f).row();
        textTable.add(bestTimeValue).row();
        textTable.add(newBestLabel);

        stage.addActor(textTable);

        // The coin count is read, then reset to 1 so the next reader starts from that value.
        int coinCount = state.stage;
        state.stage = 1;

        // All coins start hidden; coin 1 is shown only when the race was completed, and coins 2
        // and 3 depend on the count.
        coinIcon1.setVisible(false);
        coinIcon2.setVisible(false);
        coinIcon3.setVisible(false);

        showButtons();

        // The new-best flag is consumed: it shows the notice and plays a sound, then it is
        // cleared.
        if(state.done)
        {
            state.done = false;
            this.newBestLabel.setVisible(true);
            this.audio.playSound((short) 9001);
        }
        else
        {
            this.newBestLabel.setVisible(false);
        }

        // The race time is consumed and set to -1. A later screen built without a new time
        // therefore takes the "didn't complete" branch.
        float currentTime = state.progress;
        state.progress = -1;

        String mapName = this.sessionSource.getSession().getGame().getGame().getMapConfig().contentHash;
        // The stored score is divided by 1000 before formatting, so a stored 65432 becomes 65.432.
        float bestTime = this.achievementManager.getScore(mapName, this.gameProvider.getGame().getGameMode(),
            this.sessionSource.getSession().localGame) / 1000.0f;

        // A record of zero or less counts as no record, so the current time is shown as the best.
        // Without a current time either, the best time is hidden.
        if(bestTime <= 0)
        {
            bestTime = currentTime;
            bestTimeLabel.setVisible(bestTime > 0);
            bestTimeValue.setVisible(bestTime > 0);
        }

        // Any non-positive time counts as not completed, including the -1 left behind by an
        // earlier screen.
        if(currentTime <= 0)
        {
            resultLabel.setText("You didn't complete the race!");
            lastTimeLabel.setVisible(false);
            lastTimeValue.setVisible(false);
            coinIcon1.setVisible(false);
        }
        else
        {
            this.audio.playSound((short) 9002);
            resultLabel.setText("You completed the race!");
            coinIcon1.setVisible(true);
        }

        // Both strings are always formatted, but when the race was not completed the last-time
        // rows are hidden.
        String lastTimeStr = RecordRanker.formatTime(currentTime);
        String bestTimeStr = RecordRanker.formatTime(bestTime);
        this.lastTimeValue.setText(lastTimeStr);
        this.bestTimeValue.setText(bestTimeStr);

        // Coins 2 and 3 depend only on coinCount: 3 shows both of them, 2 shows only coin 2, and 1
        // or less shows neither.
        if(coinCount > 1) {
            coinIcon2.setVisible(true);
        }
        if(coinCount > 2) {
            coinIcon3.setVisible(true);
        }
    }

    @Override
    public final Screen createBackScreen()
    {
        // Builds the ranking screen from the current game and the objects of the newest snapshot;
        // on UpdateException it prints the trace and returns null.
        try
        {
            Screen toReturn = new RaceRankingScreen(
                this.skinHolder,
                this.screenCallback,
                this,
                this.screenManager,
                this.gameProvider.getGame(),
                this.sessionSource.getSession().getWorldManager().getSession().getSnapshotHolder().getNewestGame().objects);

            return toReturn;
        }
        catch(UpdateException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void openLeaderboards()
    {
        // Shows the leaderboard for the session's map config and game mode, passing this screen to
        // it.
        LeaderboardScreen toReturn = new LeaderboardScreen(this.skinHolder,
            this.screenCallback, this.achievementManager,
            this.sessionSource.getSession().getGame().getGame().getMapConfig(), true,
            this.sessionSource.getSession().getGame().getGame().getGameMode(), this,
            this.screenManager);

        screenManager.showScreen(toReturn, false);
    }

    @Override
    public final void render(float delta)
    {
        // Clears the frame to the colour (224, 226, 59) out of 255 before drawing the stage.
        Gdx.gl.glClearColor(224 / 255.0f, 226 / 255.0f, 59 / 255.0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        Gdx.input.isKeyJustPressed(Input.Keys.ENTER);
    }
}
