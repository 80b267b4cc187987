/*
 * Provides the common base for the end-of-game screens: a menu image, an exit image and a
 * right-aligned column of navigation buttons on the inherited stage. The constructor starts music,
 * stores its dependencies, adds the menu image, and as its last step calls the overridable
 * buildButtons, which subclasses extend with their own content. Clicking Continue or the menu
 * image hides the buttons, and showButtons brings them back. Subclasses supply the screen that
 * Details opens through createBackScreen.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.screen.game.StageScreen;
import com.zenvorix.valhalla.screen.game.TeamRoundTimeScreen;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;

public abstract class PostGameScreen extends StageScreen {

    /**
     * Shared sound manager, also used by subclasses such as GameCompletedScreen in show.
     */
    public final SoundManager audio;
    /**
     * These buttons, together with continueButton and selectMapButton, are created in
     * buildButtons. They stay null until the constructor reaches its last step.
     */
    public Button detailsButton;
    public Button leaderboardsButton;
    public Button continueButton;
    protected ViewState state;
    protected RecordRanker recordRanker;
    protected SpriteLibrary textureManager;
    protected SessionSource sessionSource;
    protected GameServer gameServer;
    protected final ScreenController screenManager;
    protected final AchievementManager achievementManager;
    protected final StringCallback stringCallback;
    protected final UpnpPortMapper portMapper;
    protected final GameProvider gameProvider;
    protected MapManager mapManager;
    protected Button selectMapButton;
    private Image menuImage;
    protected com.badlogic.gdx.scenes.scene2d.ui.Image exitImage;
    protected Label exitLabel;
    private static final String TAG = "b";
    /**
     * Created lazily on the first show and reused after that, one per instance.
     */
    private com.badlogic.gdx.graphics.Cursor cursor;

    public PostGameScreen(SkinHolder skinHolder, BackListener backListener, SpriteLibrary textureManager, SessionSource sessionSource, GameServer gameServer, ViewState state, RecordRanker recordRanker, ScreenController screenManager, AchievementManager achievementManager, MapManager mapManager, StringCallback stringCallback, UpnpPortMapper portMapper, SoundManager audio, GameProvider gameProvider) {
        super(skinHolder, backListener);
        // Uses the parameter, because the audio field is only assigned further down.
        audio.playMusicTrack(2);
        // Checked before the first read of textureManager.regions, which both the menu image and
        // buildButtons need.
        if (textureManager == null) {
            throw new IllegalStateException("texture manager is null");
        }
        this.gameServer = gameServer;
        this.mapManager = mapManager;
        this.recordRanker = recordRanker;
        this.state = state;
        this.textureManager = textureManager;
        this.sessionSource = sessionSource;
        this.menuImage = new Image(textureManager.regions.get((short) 54));
        this.screenManager = screenManager;
        this.achievementManager = achievementManager;
        this.stringCallback = stringCallback;
        this.portMapper = portMapper;
        this.audio = audio;
        this.gameProvider = gameProvider;
        this.menuImage.setSize((float) 75, (float) 75);
        this.menuImage.setPosition(550f, 100f);
        this.stage.addActor(this.menuImage);
        // Hides Continue, Select map and the menu image, then opens the session overlay's menu.
        // The sessionSource captured here is the constructor argument.
        this.menuImage.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                PostGameScreen.this.hideButtons();
                sessionSource.getSession().getOverlay().showMenu();
            }
        });
        // Runs last because buildButtons reads textureManager, gameServer, achievementManager and
        // skinHolder. It is overridable, so a subclass override runs before that subclass's
        // constructor body and field initializers.
        buildButtons(backListener);
    }

    /**
     * The exit image calls onBack on the given listener. Details and Continue are always placed in
     * the column table at (620, 380); Select map and Leaderboards join it only when the checks
     * below pass.
     */
    protected void buildButtons(BackListener backListener) {
        this.exitImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.textureManager.regions.get((short) 64));
        this.exitImage.setSize((float) 75, (float) 75);
        this.exitImage.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                backListener.onBack();
            }
        });
        this.exitLabel = new Label("Exit", this.skinHolder.skin);
        this.stage.addActor(this.exitLabel);
        this.stage.addActor(this.exitImage);
        this.detailsButton = new TextButton("Details", this.skinHolder.skin);
        this.detailsButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Opens whatever createBackScreen returns, so each subclass decides where Details
                // leads.
                PostGameScreen.this.screenManager.showScreen(PostGameScreen.this.createBackScreen(), false);
            }
        });
        this.leaderboardsButton = new TextButton("Leaderboards", this.skinHolder.skin);
        this.leaderboardsButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                PostGameScreen.this.openLeaderboards();
            }
        });
        this.continueButton = new TextButton("Continue", this.skinHolder.skin);
        this.continueButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Resumes the game through the overlay, then hides Continue, Select map and the
                // menu image.
                PostGameScreen.this.sessionSource.getSession().getOverlay().continueGame();
                PostGameScreen.this.hideButtons();
            }
        });
        this.selectMapButton = new TextButton("Select map", this.skinHolder.skin);
        this.selectMapButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Network games go to round-time setup, with this screen as the one to return to.
                // Local games call screenCallback.onBack() instead.
                if (!PostGameScreen.this.sessionSource.getSession().localGame) {
                    // Inside this branch the negated localGame argument always evaluates to true.
                    TeamRoundTimeScreen teamRoundTimeScreen = new TeamRoundTimeScreen(PostGameScreen.this.skinHolder, PostGameScreen.this.screenManager, PostGameScreen.this.textureManager, PostGameScreen.this.mapManager, PostGameScreen.this.audio, PostGameScreen.this.achievementManager, PostGameScreen.this.portMapper, PostGameScreen.this.stringCallback, !PostGameScreen.this.sessionSource.getSession().localGame, PostGameScreen.this, PostGameScreen.this.gameServer);
                    PostGameScreen.this.screenManager.showScreen(teamRoundTimeScreen, false);
                    return;
                }
                PostGameScreen.this.screenCallback.onBack();
            }
        });
        Table t = new Table();
        t.align(16);
        t.setPosition(620f, 380f);
        this.stage.addActor(t);
        t.add(this.detailsButton).right().space(15f).row();
        t.add(this.continueButton).right().space(15f).row();
        // The map button row exists only for the host, which has a game server.
        if (this.gameServer != null) {
            t.add(this.selectMapButton).right().space(15f).row();
        }
        // Leaderboards appears only when the achievement service is available and the manager is
        // not in local mode.
        if (this.achievementManager.isAvailable() && !this.achievementManager.isLocal()) {
            t.add(this.leaderboardsButton).right().space(15f).row();
        }
    }

    protected void openLeaderboards() {
        // The game's map config, the session's localGame flag and the game mode are passed on and
        // decide which board LeaderboardScreen fetches. This screen is what its Back button
        // returns to.
        this.screenManager.showScreen(new LeaderboardScreen(this.skinHolder, this.screenCallback, this.achievementManager, this.sessionSource.getSession().getGame().getGame().getMapConfig(), this.sessionSource.getSession().localGame, this.sessionSource.getSession().getGame().getGame().getGameMode(), this, this.screenManager), false);
    }

    /**
     * Leaves Details, Leaderboards and the exit image as they are.
     */
    protected final void hideButtons() {
        this.continueButton.setVisible(false);
        this.selectMapButton.setVisible(false);
        this.menuImage.setVisible(false);
    }

    /**
     * Select map is made visible only on a host, matching buildButtons, which adds it to the table
     * only when there is a game server. Calling this before buildButtons has run would hit null
     * buttons.
     */
    public final void showButtons() {
        this.continueButton.setVisible(true);
        if (this.gameServer != null) {
            this.selectMapButton.setVisible(true);
        }
        this.menuImage.setVisible(true);
    }

    @Override
    public void show() {
        // The pixmap is only needed to build the cursor, so it is disposed right after.
        if (this.cursor == null) {
            com.badlogic.gdx.graphics.Pixmap pm = new Pixmap(Gdx.files.internal("sprites/cursor/cursor.png"));
            this.cursor = Gdx.graphics.newCursor(pm, 0, 0);
            pm.dispose();
        }
        Gdx.graphics.setCursor(this.cursor);
        // Routes input to the stage so the buttons and images receive clicks.
        Gdx.input.setInputProcessor(this.stage);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    /**
     * Supplies the screen that Details opens. GameCompletedScreen returns null here and hides that
     * button.
     */
    protected abstract Screen createBackScreen();
}
