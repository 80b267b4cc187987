/*
 * Shows a screen holding only a Back button that returns to a given screen when clicked. The
 * constructor puts the button on the stage inherited from StageScreen. render clears to dark grey,
 * then steps and draws that stage each frame. show installs a custom cursor and routes input to
 * the stage so the button can be clicked.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screen.game.StageScreen;

/**
 * Screen with a single Back button that returns to the screen passed in. The stage it draws comes
 * from StageScreen.
 */
public class BackButtonScreen extends StageScreen {

    protected ScreenController screenManager;

    private Button backButton;
    private Screen previousScreen;
    /**
     * Cursor built by the latest show call, kept so the next call can dispose it after swapping in
     * a fresh one.
     */
    private Cursor cursor;

    public BackButtonScreen(SkinHolder skinHolder, BackListener backListener, Screen previousScreen, ScreenController screenManager) {
        super(skinHolder, backListener);
        this.screenManager = screenManager;
        this.previousScreen = previousScreen;
        backButton = new TextButton("Back", skinHolder.skin);
        backButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The target is whatever screen was passed to the constructor, shown through the
                // screen controller.
                BackButtonScreen.this.screenManager.showScreen(BackButtonScreen.this.previousScreen, false);
            }
        });
        backButton.setPosition(500f, 400f);
        stage.addActor(backButton);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void show() {
        com.badlogic.gdx.graphics.Pixmap pm = new Pixmap(Gdx.files.internal("sprites/cursor/cursor.png"));
        Cursor oldCursor = cursor;
        // The new cursor is set before the old one is disposed, so the active cursor is never a
        // disposed one. On the first show there is no old cursor to free.
        cursor = Gdx.graphics.newCursor(pm, 0, 0);
        Gdx.graphics.setCursor(cursor);
        if (oldCursor != null) {
            oldCursor.dispose();
        }
        pm.dispose();
        // Without this the stage gets no input and the Back button cannot be clicked.
        Gdx.input.setInputProcessor(stage);

    }
}
