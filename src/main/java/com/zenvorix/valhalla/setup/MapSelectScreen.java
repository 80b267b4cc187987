package com.zenvorix.valhalla.setup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.graphics.ui.TextWindow;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.menu.BaseScreen;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screen.game.GameScreenController;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.endgame.LeaderboardScreen;
import com.zenvorix.valhalla.world.client.RecordRanker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows a list of available maps.
 */
public abstract class MapSelectScreen extends BaseScreen implements GameListHost {
    private static final String TAG = "a";
    protected final RecordRanker recordRanker;
    protected final MapManager mapRepository;
    protected final UpnpPortMapper portMapper;
    /**
     * Left panel with map details.
     */
    protected Table leftPanel;
    /**
     * List of maps and modes.
     */
    protected GameListPanel gameList;
    /**
     * Used to hold the session if a game is hosted.
     */
    protected GameHost gameSession;
    /**
     * High score and rating information panel.
     */
    protected Table infoPanel;
    protected TextButton leaderboardsButton;
    private Label titleLabel;
    private Label modesLabel;
    private Label scoreLabel;
    private TextButton startButton;
    private Image star1;
    private Image star2;
    private Image star3;
    /**
     * Set when a game is started. After that, handleBackKey ignores all keys until a launch fails.
     */
    private boolean started = false;
    private TextWindow errorDialog;
    private Texture backgroundTexture;

    /**
     * Base constructor for subclasses.
     *
     * @param skinHolder Skin library to use.
     * @param screenManager   The screen manager that manages menu screen transitions.
     * @param library     Sprite library to use.
     * @param mapLibrary  List of maps to choose from.
     * @param soundman    SoundManager to use.
     * @param stats       Achievement manager to use.
     * @param portMapper         Port mapper to use.
     * @param stringCallback Callback for the path of each file written.
     */
    public MapSelectScreen(SkinHolder skinHolder, ScreenController screenManager, SpriteLibrary library,
            MapManager mapLibrary, SoundManager soundman, AchievementManager stats,
            UpnpPortMapper portMapper, StringCallback stringCallback) {
        super(skinHolder, screenManager,
                stats, library, soundman, stringCallback);
        recordRanker = new RecordRanker(stats, mapLibrary);
        this.mapRepository = mapLibrary;
        this.portMapper = portMapper;
        // buildUi() creates gameList, so it must run before populateList.
        buildUi();
        gameList.populateList(gameList.getSelectedMode(), isOnline());
    }


    public void buildUi() {

        leaderboardsButton = new TextButton("Leaderboards", skinHolder.skin);
        leaderboardsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                openLeaderboards();
            }
        });
        TextButton backButton = new TextButton("Back", skinHolder.skin);
        backButton.setSize(buttonWidth, buttonHeight);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });
        backButton.setPosition(5, 5);
        backButton.setChecked(true);
        //Left panel
        float rightPanelHeight = 60;
        titleLabel = new Label("Select a map, human", skinHolder.skin);
        titleLabel.setFontScale(1.2f);

        modesLabel = new Label("", skinHolder.skin);

        scoreLabel = new Label("", skinHolder.skin);
        startButton = new TextButton("Start game", skinHolder.skin);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);
                Gdx.input.setInputProcessor(null);//Disallow interacting after clicking start
                started = true;
                loadAndStartGame();
            }
        });

        star1 = new Image(assets.regions.get((short) 67));
        star2 = new Image(assets.regions.get((short) 67));
        star3 = new Image(assets.regions.get((short) 67));
        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
        leftPanel = new Table();
        leftPanel.pad(5);
        leftPanel.align(Align.topLeft);
        // The panel is the stage height minus 60 and sits 10 px below the top. With a stage height
        // of 720, its height is 660 and y = 720 - 660 - 10 = 50.
        leftPanel.setHeight(stage.getHeight() - rightPanelHeight);
        leftPanel.setWidth(300);

        //Background
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        // A 1x1 pixmap filled with one colour becomes a stretched solid panel background.
        pixmap.setColor(0.27450982f, 0.27450982f, 0.3137255f, 1f);
        pixmap.fill();
        backgroundTexture = new Texture(pixmap);
        pixmap.dispose();
        TextureRegion backgroundRegion = new TextureRegion(backgroundTexture);
        TextureRegionDrawable backgroundDrawable = new TextureRegionDrawable(backgroundRegion);
        leftPanel.setBackground(backgroundDrawable);

        leftPanel.setPosition(10, stage.getHeight() - leftPanel.getHeight() - 10);
        //Left panel filling
        leftPanel.add(titleLabel).fillX().expandX().left().row();
        leftPanel.add(modesLabel).fillX().expandX().left().spaceBottom(20f).row();
        //Info panel
        infoPanel = new Table();
        infoPanel.add(scoreLabel).fillX().expandX().left().row();
        Table starHolder = new Table();
        starHolder.align(Align.left);
        starHolder.add(star1).width(40).height(40).space(5);
        starHolder.add(star2).width(40).height(40).space(5);
        starHolder.add(star3).width(40).height(40).space(5).row();
        infoPanel.add(starHolder).fillX().expandX().left().row();
        leftPanel.add(infoPanel).fillX().expandX().row();

        stage.addActor(leftPanel);

        //Button panel
        startButton.setSize(100, 50);
        // The button's right edge sits 5 px inside x = 300, at y = 60. For a width of 100, x =
        // 195.
        startButton.setPosition(300 - startButton.getWidth() - 5, 60);
        startButton.setVisible(false);
        stage.addActor(startButton);
        gameList = new GameListPanel(this, getAvailableModes(), mapRepository,
                recordRanker, assets, skinHolder, isOnline());

        //Right panel
        gameList.setHeight(stage.getHeight());
        // The map list fills the right half of the stage at full height. With a stage width of
        // 1280, it is 640 wide at x = 640.
        gameList.setWidth(stage.getWidth() / 2);
        gameList.setPosition(stage.getWidth() - gameList.getWidth(), 0);
        stage.addActor(gameList);
        stage.addActor(backButton);
    }

    /**
     * Returns true if online games are allowed.
     *
     * @return True if online games are allowed, False if only offline
     * games/defaults are allowed.
     */
    protected abstract boolean isOnline();

    /**
     * Display leaderboard for the selected map.
     */
    protected final void openLeaderboards() {

        boolean online = isOnline();
        GameMode mode = gameList.getSelectedMode();
        // The leaderboard is global for RACE mode or when online; otherwise it is local.
        boolean global = (GameMode.RACE == mode) || online;
        LeaderboardScreen view = new LeaderboardScreen(skinHolder, this, achievementManager, mapRepository.
                findMap(gameList.selected.mapName), global, gameList.getSelectedMode(), this, screenManager);
        screenManager.showScreen(view, true);
    }

    /**
     * Runs in this order: send 9011, post the loading screen, wait 50 ms on a worker thread, then
     * post the controller and session setup to the application thread.
     */
    protected void loadAndStartGame() {
        soundManager.playSound((short) 9011);
        // gameList.selected must be non-null here; its mapName is what findMap receives.
        final GameMap map = mapRepository.findMap(gameList.selected.mapName);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                //GL thread
                screenManager.showLoading("Loading map \"" + map.folderName + "\"... Get ready!");//Lets user know that something is happening

            }
        });
        new Thread() {
            @Override
            public void run() {
                super.run();
                //Short pause before loading
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        //GL thread
                        final GameScreenController controller = new GameScreenController(screenManager, skinHolder, soundManager, assets,
                                getScreenClass(), achievementManager, mapRepository, portMapper, stringCallback);
                        Thread mapLoader = new Thread() {
                            @Override
                            public synchronized void start() {
                                super.start();
                                gameSession = new GameHost(mapRepository, achievementManager, portMapper, assets, soundManager);
                                //instantiates an instance of the GameHost class

                                gameSession.callback = controller;
                                gameSession.sessionSource = controller;
                                try {
                                    GameMode mode = gameList.getSelectedMode();
                                    TeamMode teamMode = getTeamMode();
                                    // A team mode the chosen game mode rejects is replaced by its
                                    // first allowed one. This expects getPossibleTeamModes() to be
                                    // non-empty.
                                    if (!mode.isTeamModeAllowed(teamMode)) {
                                        teamMode = mode.getPossibleTeamModes()[0];//Use first valid team mode
                                    }
                                    // The map is launched before the server starts. If launchMap
                                    // throws, startServer, open and dispose are all skipped.
                                    launchMap(map, mode, teamMode);
                                    gameSession.startServer(controller, controller.endGameController, controller, isOnline(), isNetworkGame());
                                    // starts the server gameSession

                                    controller.startWithHost(gameSession, achievementManager);
                                    //Open the games gui

                                    dispose();
                                } catch (IOException | MapException e) {
                                    // The full stack trace is rendered to text only to pull a
                                    // short message from its first line.
                                    StringWriter writer = new StringWriter();
                                    PrintWriter printer = new PrintWriter(writer);
                                    e.printStackTrace(printer);
                                    String errorText = writer.toString();

                                    // The dialog is created once and reused for later failures.
                                    if (errorDialog == null) {
                                        errorDialog = new TextWindow("Error", skinHolder.skin);
                                        errorDialog.setSize(400, 300);
                                        stage.addActor(errorDialog);
                                        errorDialog.setPosition(10, 10);
                                    }
                                    // The shown text is the first trace line's text between its
                                    // first and second colon. "java.io.IOException: Map missing"
                                    // gives " Map missing" with the leading space kept. A line
                                    // with no colon is shown whole.
                                    String[] cols = errorText.split("\n");
                                    String errorContent = cols.length > 0 ? cols[0] : "";
                                    String[] parts = errorContent.split(":");
                                    String shortText = parts.length > 1 ? parts[1] : errorContent;

                                    errorDialog.setText(shortText);
                                    errorDialog.setVisible(true);
                                    e.printStackTrace();
                                    gameSession.closeGame();
                                    started = false;
                                    // On failure the session is closed and this screen is shown
                                    // again.
                                    screenManager.showScreen(MapSelectScreen.this, true);

                                }
                            }
                        };
                        //instantiates the mapLoader class that starts an instance of the GameHost class
                        mapLoader.start();
                    }
                });
            }
        }.start();
    }

    @Override
    public void show() {
        //Load cursor and pass the handling over to mouse and keyboard manager
        super.show();


    }

    @Override
    public final void handleBackKey() {
        if (started) {
            return;
        }
        super.handleBackKey();
        // Down moves to the next entry and stays on the last one. With nothing selected, it picks
        // the first. Entries must be MapListItems; with none, nothing happens.
        if (Gdx.input.isKeyJustPressed(Input.Keys.DOWN) || Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            if (gameList.entryTable.getChildren().size == 0) {
                return;
            }
            int curIndex;
            if (gameList.selected != null) {
                curIndex = gameList.entryTable.getChildren().indexOf(gameList.selected, true);
                if (curIndex + 1 < gameList.entryTable.getChildren().size) {
                    curIndex++;
                }
            } else {
                curIndex = 0;
            }
            MapListItem cur = (MapListItem) gameList.entryTable.getChildren().get(curIndex);
            GameListPanel.fireClickListeners(cur);
            // scene2d y grows upward, so this converts the item's bottom to a distance from the
            // table top. With a table height of 1000 and item y 700, curY is 300.
            float curY = (cur.getY() - gameList.entryTable.getHeight()) * -1;//Item offset from top, absolute value
            float windowY = gameList.scrollPane.getHeight() + gameList.scrollPane.getScrollY();//offset of the window's bottom from the top
            // When the item's bottom falls below the visible area, the list scrolls so it sits 5
            // px above the bottom edge. With table 1000, item y 700 and pane height 250, scroll =
            // 55.
            if (curY > windowY) {
                float scroll;
                scroll = gameList.entryTable.getHeight() - gameList.selected.getY() - gameList.scrollPane.getHeight() + 5;
                gameList.scrollPane.setScrollY(scroll);
            }

        } else if (Gdx.input.isKeyJustPressed(Input.Keys.UP) || Gdx.input.isKeyJustPressed(Input.Keys.W)) {
            if (gameList.entryTable.getChildren().size == 0) {
                return;
            }
            int curIndex;
            if (gameList.selected == null) {
                // With nothing selected, Up picks the last entry. layout() runs first so scrolling
                // to the bottom uses current sizes.
                curIndex = gameList.entryTable.getChildren().size - 1;
                gameList.scrollPane.layout();
                gameList.scrollPane.setScrollPercentY(100);//Scroll to bottom
            } else {
                curIndex = gameList.entryTable.getChildren().indexOf(gameList.selected, true);
                if (curIndex - 1 >= 0) {
                    curIndex--;
                }
            }
            MapListItem cur = (MapListItem) gameList.entryTable.getChildren().get(curIndex);
            GameListPanel.fireClickListeners(cur);

            float curY = (cur.getY() - gameList.entryTable.getHeight()) * -1;//Item offset from top, absolute value
            float windowY = gameList.scrollPane.getScrollY();//offset of the window's top from the top
            // When the item's top lies above the visible area, the list scrolls so the window top
            // is 5 px above the item. With table 1000, y 700 and height 90, scroll = 205.
            if (curY - windowY < cur.getHeight()) {
                float scroll;
                scroll = gameList.entryTable.getHeight() - gameList.selected.getY() - gameList.selected.getHeight() - 5;
                gameList.scrollPane.setScrollY(scroll);
            }


        } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) && !Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT)) {

            //Attempt to start selected map
            if (errorDialog != null && errorDialog.isVisible()) {
                //Remove the error if user hasn't closed it first
                errorDialog.setVisible(false);
                return;
            }
            if (gameList.selected != null) {
                Gdx.input.setInputProcessor(null);//Disallow interacting after starting
                started = true;
                loadAndStartGame();
            }
        }


    }

    /**
     * Subclasses must return the screen class used by the game screen controller.
     *
     * @return The player input handling screen.
     */
    protected abstract Class getScreenClass();

    /**
     * Used to start a map when the client chooses to load it.
     *
     * @param map  The map to start.
     * @param mode The game mode to load.
     * @throws IOException  Thrown if loading fails.
     * @throws MapException If the map can not be launched.
     */
    protected abstract void launchMap(GameMap map, GameMode mode, TeamMode teamMode) throws MapException, IOException;

    /**
     * Returns true if this game is a network hosted game.
     *
     * @return True if the game is network hosted.
     */
    protected abstract boolean isNetworkGame();

    /**
     * Subclasses should provide a list of available modes for this play mode.
     *
     * @return All available modes.
     */
    protected abstract GameMode[] getAvailableModes();

    /**
     * Provide the local team mode.
     *
     * @return The team mode to use in a local game.
     */
    protected abstract TeamMode getTeamMode();

    @Override
    public final void showDescription(String mapName) {
        //Show map details overview etc.
        showMapDetails(mapName);

    }

    @Override
    public void refreshList() {
        // Resets the left panel to its no-selection state: the title only, with details and the
        // start button hidden.
        titleLabel.setText("Select a map, human");
        startButton.setVisible(false);
        modesLabel.setVisible(false);
        infoPanel.setVisible(false);
        leftPanel.removeActor(leaderboardsButton);
    }

    /**
     * Displays map modes and high score information on the specified map.
     *
     * @param mapName Selected map.
     */
    protected void showMapDetails(String mapName) {

        // The button is added back at the end only when a leaderboard applies.
        leftPanel.removeActor(leaderboardsButton); //Hide until needed
        //Hide stars until the rating is known
        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
        //List modes

        GameMap map = mapRepository.findMap(mapName);
        titleLabel.setText(map.folderName);
        // All modes the map supports are listed, separated by spaces.
        String selectedMode = "";
        GameMode[] modes = map.gameModes;
        for (GameMode m : modes) {
            selectedMode += m + " ";
        }

        modesLabel.setText(selectedMode);
        boolean highScore = true;
        String score = "no high score set";
        scoreLabel.setText(score);
        // RACE scores are milliseconds, always read with the online flag set. A negative value
        // means no score. For example, 83500 ms is 83.5 s.
        if (gameList.getSelectedMode() == GameMode.RACE) {
            long milli = achievementManager.getScore(mapName, gameList.getSelectedMode(), true);
            float sec = milli / 1000f;

            highScore = sec >= 0;
            if (highScore) {
                score = "High score: " + RecordRanker.formatTime(sec);
            } else {
                score = "No high score set";
            }
        } else {
            long points = achievementManager.getScore(mapName, gameList.getSelectedMode(), isOnline());
            highScore = points >= 0;
            if (highScore) {
                score = "High score: ";
                if (gameList.getSelectedMode() == GameMode.RACE) {
                    score += RecordRanker.formatTime(points);
                } else {
                    score += points;
                }
            } else {
                score = "No high score set";
            }
        }
        scoreLabel.setText(score);


        // A rating of 1–3 shows that many stars; anything above 3 still shows three.
        int stars = recordRanker.getRating(map.contentHash, gameList.getSelectedMode(), isOnline());
        if (stars > 0) {
            star1.setVisible(true);
        }
        if (stars > 1) {
            star2.setVisible(true);
        }
        if (stars > 2) {
            star3.setVisible(true);
        }
        startButton.setVisible(true);
        infoPanel.setVisible(true);
        modesLabel.setVisible(true);
        // The button is placed above the info panel by removing the panel and adding both again,
        // in order.
        if (highScore && achievementManager.isAvailable() && !achievementManager.isLocal()) {
            leftPanel.removeActor(infoPanel);
            leftPanel.add(leaderboardsButton).left().row();
            leftPanel.add(infoPanel).left().row();
        }
    }

    @Override
    public void onBack() {
        // Back only disposes this screen; dispose clears the list entries first.
        dispose();
    }

    @Override
    public void dispose() {

        gameList.clearEntries();
        backgroundTexture.dispose();
        super.dispose();
    }
}
