/*
 * Base for the in-game screens. It owns a Stage on a 640x480 stretch viewport that carries a red
 * status label. On show it installs a custom cursor and makes the stage the input processor. It
 * also offers two modal dialogs, and both end by calling the screen's BackListener. Subclasses add
 * their actors to the protected stage.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;

/**
 * The type Base screen.
 */
public abstract class StageScreen implements Screen {

    /**
     * The Game.
     */
    public SkinHolder skinHolder;

    /**
     * The Screen callback.
     */
    public BackListener screenCallback;
    /**
     * The Stage.
     */
    protected Stage stage;

    /**
     * A red label at (5, 380) in virtual units. setMessage changes its text and raises it above
     * the other actors.
     */
    private Label messageLabel;

    /**
     * Created on the first show and reused. dispose clears it, so a later show creates it again.
     */
    private Cursor cursor;

    /**
     * Instantiates a new Base screen.
     *
     * @param skinHolder the skin holder
     * @param callback the callback
     */
    public StageScreen(SkinHolder skinHolder, BackListener callback) {
        this.skinHolder = skinHolder;
        this.screenCallback = callback;

        stage = new Stage(new StretchViewport(640, 480));

        messageLabel = new Label("", skinHolder.skin);
        messageLabel.setColor(Color.RED);
        messageLabel.setPosition(5, 380);
        stage.addActor(messageLabel);

    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public final void setMessage(String message) {
        messageLabel.setText(message);
        // A z-index past the last actor moves the label to the end of the stage's actor list. It
        // then draws over everything added after it, such as dialogs.
        messageLabel.setZIndex(stage.getActors().size + 1);
    }

    @Override
    public void show() {

        if (cursor == null) {
            // The Pixmap is needed only to build the cursor and is disposed right after. The
            // hotspot (0, 0) is the image's top-left corner.
            Pixmap pm = new Pixmap(Gdx.files.internal("sprites/cursor/cursorfight.png"));
            cursor = Gdx.graphics.newCursor(pm, 0, 0);
            pm.dispose();
        }

        Gdx.graphics.setCursor(cursor);

        Gdx.input.setInputProcessor(stage);

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // The camera is not recentered here; it is updated explicitly after the viewport change.
        stage.getViewport().update(width, height);
        stage.getCamera().update();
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
        // The null check covers a screen that is disposed without ever having been shown.
        if (cursor != null) {
            cursor.dispose();
            cursor = null;
        }
    }

    public final void showConnectionLostDialog() {
        // result ignores its argument, so any button result leads to the back callback.
        final Dialog dialog = new Dialog("Connection lost", skinHolder.skin, "dialog") {
            @Override
            public final void result(Object object) {

                screenCallback.onBack();


            }
        };
        dialog.text("Connection to server lost");
        TextButton okButton = new TextButton("Ok", skinHolder.skin, "default");

        Table buttonTable = dialog.getButtonTable();
        buttonTable.add(okButton).pad(10.0f).width(100).height(50);

        // Registering the button with an object makes the dialog call result and then hide when
        // the button is clicked.
        dialog.setObject(okButton, Boolean.TRUE);
        dialog.show(stage);

    }

    public final void showConnectionClosedDialog() {
        final Dialog dialog = new Dialog("Connection closed", skinHolder.skin, "dialog") {
            @Override
            public final void result(Object object) {

                screenCallback.onBack();

            }
        };
        dialog.text("Connection has been closed by server");
        TextButton okButton = new TextButton("Ok", skinHolder.skin, "default");

        Table buttonTable = dialog.getButtonTable();
        buttonTable.add(okButton).pad(10.0f).width(100).height(50);

        dialog.setObject(okButton, Boolean.TRUE);

        // An exception from show is printed rather than passed on to the caller.
        try {
            dialog.show(stage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
