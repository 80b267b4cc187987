/*
 * Builds the in-game pause menu on a scene2d stage with a fixed 640x480 stretched viewport. It
 * offers Select map (only when a GameServer is present), Settings, Return to game, and Exit, which
 * asks for confirmation first. Every button hands control to the ScreenController: Return and
 * Escape show the paused screen again, and Settings opens a SettingsScreen that comes back to this
 * same instance. Select map replaces this screen and disposes its stage. Input reaches the buttons
 * only after show() has made the stage the input processor, and show() also installs a custom
 * cursor.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.menu.BaseScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

public class PauseScreen implements Screen {
    private final static String TAG = "h";

    private final SkinHolder skinHolder;
    private final ScreenController screenManager;
    private final SoundManager audio;
    private final SpriteLibrary assets;
    private final TouchControls touchControls;
    final BackListener backListener;
    private final GameServer gameServer;
    private final SessionSource session;
    private final UpnpPortMapper portMapper;
    private final MapManager mapManager;
    private final AchievementManager achievementManager;
    private final StringCallback stringCallback;
    /**
     * The paused game screen, shown again by returnToGame and handed on to the map selection
     * screen.
     */
    private Screen previousScreen;
    private Stage stage;
    private Cursor cursor;

    private TextButton selectMapButton;
    private TextButton returnButton;
    private TextButton exitButton;
    private TextButton settingsButton;

    public PauseScreen(final SkinHolder skinHolder, final ScreenController screenManager, final SoundManager audio, final SpriteLibrary assets,
                       final TouchControls touchControls, final Screen previousScreen, final BackListener backListener,
                       final GameServer gameServer, final SessionSource session,
                       final UpnpPortMapper portMapper, final MapManager mapManager, final AchievementManager achievementManager, final StringCallback stringCallback) {
        this.previousScreen = previousScreen;
        this.skinHolder = skinHolder;
        this.screenManager = screenManager;
        this.audio = audio;
        this.assets = assets;
        this.touchControls = touchControls;
        this.backListener = backListener;
        this.gameServer = gameServer;
        this.session = session;
        this.portMapper = portMapper;
        this.mapManager = mapManager;
        this.achievementManager = achievementManager;
        this.stringCallback = stringCallback;

        // Everything below is laid out in a virtual 640x480 space that the StretchViewport scales
        // to the window, so the 640x480 table fills the whole screen.
        stage = new Stage(new StretchViewport(640, 480));
        selectMapButton = new TextButton("Select map", skinHolder.skin, "default");
        selectMapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Map selection opens only for the host, who has the server. Otherwise the click
                // goes through gameHost.onBack(), the same call a confirmed exit makes.
                if (gameServer != null) {
                    // The map manager comes from the server rather than the mapManager field, and
                    // the flag passed is true when the session is not a local game.
                    TeamRoundTimeScreen mapSelectScreen = new TeamRoundTimeScreen(skinHolder, screenManager, assets, gameServer.mapManager, audio, achievementManager, portMapper, stringCallback, !session.getSession().localGame, previousScreen, gameServer);
                    screenManager.showScreen(mapSelectScreen, false);
                    // The map screen receives the paused game screen, not this one, so this pause
                    // screen is not shown again along this path and its stage can be freed.
                    dispose();
                } else {
                    backListener.onBack();
                }
            }
        });

        returnButton = new TextButton("Return to game", skinHolder.skin, "default");
        returnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                returnToGame();
            }
        });

        exitButton = new TextButton("Exit", skinHolder.skin, "default");
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // libGDX calls result with the object registered through setObject for the clicked
                // button, then hides the dialog, so No simply closes it.
                Dialog dialog = new Dialog("Confirm exit", skinHolder.skin, "dialog") {
                    @Override
                    public void result(Object obj) {
                        // The cast holds because both buttons are registered with Boolean values,
                        // true for Yes and false for No.
                        if ((Boolean) obj) {
                            backListener.onBack();
                        }
                    }
                };
                dialog.setVisible(true);
                dialog.text("Are you sure you want leave the game?");

                TextButton buttonYes = new TextButton("Yes", skinHolder.skin, "default");
                dialog.getButtonTable().add(buttonYes).pad(10f).width(50f).height(30f);
                dialog.setObject(buttonYes, true);

                TextButton buttonNo = new TextButton("No", skinHolder.skin, "default");
                dialog.getButtonTable().add(buttonNo).pad(10f).width(50f).height(30f);
                dialog.setObject(buttonNo, false);
                // show adds the dialog to this stage and centres it over the menu.
                dialog.show(stage);
            }
        });

        settingsButton = new TextButton("Settings", skinHolder.skin, "default");
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passing this instance as the screen to return to lets Go back reshow this menu,
                // whose stage is still alive because this path does not dispose it.
                SettingsScreen settingsScreen = new SettingsScreen(skinHolder, screenManager, audio, assets, touchControls, PauseScreen.this);
                screenManager.showScreen(settingsScreen, false);
            }
        });

        Table table = new Table();
        table.setWidth(640);
        table.setHeight(480);
        table.setPosition(0, 0);
        table.align(Align.center);
        // Only a host has a server, so clients get three rows: Settings, Return and Exit.
        if (gameServer != null) {
            table.add(selectMapButton).space(20).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight);
            table.row();
        }
        table.add(settingsButton).space(20).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight);
        table.row();

        table.add(returnButton).space(20).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight);
        table.row();

        table.add(exitButton).space(20).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight);
        table.pad(5);
        stage.addActor(table);
    }

    /**
     * Only switches screens. This menu is not disposed here, so it can be shown again at the next
     * pause.
     */
    private void returnToGame() {
        screenManager.showScreen(previousScreen, false);
    }

    @Override
    public void show() {
        // A new cursor is built on every show. The previous one is disposed only after the new one
        // is active, so the active cursor is never a disposed one, and the pixmap is released once
        // the cursor exists.
        Pixmap pixmap = new Pixmap(Gdx.files.internal("sprites/cursor/cursor.png"));
        Graphics graphics = Gdx.graphics;
        Cursor oldCursor = cursor;
        cursor = graphics.newCursor(pixmap, 0, 0);
        graphics.setCursor(cursor);
        if (oldCursor != null) {
            oldCursor.dispose();
        }
        pixmap.dispose();
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        // Escape does the same as the Return to game button. It is checked after drawing, so the
        // current frame is still rendered.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            returnToGame();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The StretchViewport maps the 640x480 virtual area onto the new window size, distorting
        // the aspect ratio rather than adding bars.
        stage.getViewport().update(width, height);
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
        stage.dispose();
    }
}
