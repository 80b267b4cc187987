/*
 * A full-screen loading view. A stage with a 640 by 480 stretch viewport holds a centred image
 * that cycles through one fighter animation, plus a message label at the lower left. The
 * constructor turns each animation frame into a drawable once; render then picks the current frame
 * by elapsed time and swaps it onto the image. ScreenController keeps one instance and updates its
 * text through setMessage before showing it.
 */
package com.zenvorix.valhalla.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a looping loading animation and a message.
 */
class LoadingScreen implements Screen {
    public static final String TAG = "c";
    private final Stage stage;
    private final Image image;
    private final Label label;

    private final Animation<TextureRegion> animation;
    private List<Drawable> frames;
    private float elapsed = 0;

    public LoadingScreen(final SpriteLibrary assets, final SkinHolder skinHolder) {
        // The stretch viewport scales this fixed 640 by 480 layout to any window, so the
        // hard-coded centre (320, 240) stays the centre.
        stage = new Stage(new StretchViewport(640.0f,  480.0f));
        image = new Image();
        label = new Label("", skinHolder.skin);

        animation = assets.fighterLoader.getFighter("Surge").animations.get((short) 13);

        frames = new ArrayList<>();

        // Drawables are built once here so that render only swaps them. The last setDrawable
        // leaves the final frame shown until the first render.
        for (final TextureRegion region : animation.getKeyFrames()) {
            Drawable drawable = new TextureRegionDrawable(region);
            image.setDrawable(drawable);
            frames.add(drawable);
        }

        image.setSize(60, 120);
        // Centres the 60 by 120 image: x = 320 - 30 = 290, y = 240 - 60 = 180.
        image.setPosition(320.0f - (image.getWidth() / 2.0f), 240.0f - (image.getHeight() / 2.0f));
        stage.addActor(image);

        label.setPosition(30, 30);
        stage.addActor(label);
    }

    public final void setMessage(final String message) {
        label.setText(message);
    }

    public final void clearMessage() {
        label.setText("");
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(final float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        elapsed += delta;

        final int index = animation.getKeyFrameIndex(elapsed);

        image.setDrawable(frames.get(index));

        // Resetting elapsed once it passes the duration makes the animation start again from its
        // first frame.
        if (elapsed > animation.getAnimationDuration()) {
            elapsed = 0;
        }

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(final int width, final int height) {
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
    }
}
