/*
 * Builds a scrollable credits screen on a 640x480 stretched stage. The constructor reads one entry
 * per subfolder of the internal credits folder into a table inside a ScrollPane and puts a back
 * button below it. Every Texture created for those entries goes through track, so dispose can
 * release the textures along with the stage. show routes input to the stage. Both the button click
 * and the stage's back handling lead to onBack, which hands control to the screen passed in at
 * construction.
 */
package com.zenvorix.valhalla.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screens.SkinHolder;

public class CreditsScreen implements Screen, BackListener {

    private static final String TAG = "a";

    private ScreenController screenManager;
    private Screen previousScreen;
    private SkinHolder holder;
    private BackAwareStage stage;
    private TextButton backButton;
    private final Array<Texture> textures = new Array<Texture>();

    public CreditsScreen(final SkinHolder holder, final ScreenController screenManager, final Screen previousScreen) {

        this.screenManager = screenManager;
        this.previousScreen = previousScreen;
        this.holder = holder;

        // StretchViewport scales the fixed 640x480 world to any window size without keeping the
        // aspect ratio. Passing this makes the screen the stage's BackListener.
        stage = new BackAwareStage(new StretchViewport(640, 480), this);

        // Credit table
        final Table content = new Table();
        // The scroll pane wraps content, so populateCredits must fill content and not
        // contentTable; many entries then scroll instead of overflowing the screen.
        final ScrollPane scrollPane = new ScrollPane(content);
        backButton = new TextButton("Go back", holder.skin, "default");
        backButton.addListener(new ClickListener() {

            // Return to previous screen
            @Override
            public final void clicked(final InputEvent event, final float x, final float y) {
                onBack();
            }
        });
        backButton.pad(10);

        Table contentTable = new Table();
        contentTable.setFillParent(true);
        // fill and expand give the scroll pane all the space left above the 200x50 back button,
        // which sits 20 units below it.
        contentTable.add(scrollPane).fill().expand();
        contentTable.row();
        contentTable.add(backButton).space(20).width(200).height(50);
        // Runs inside the constructor, so every file is read and every texture is loaded before
        // the screen is first shown.
        populateCredits(content);
        stage.addActor(contentTable);
    }

    // Add one entry per folder under "credits"
    private void populateCredits(final Table table) {

        // Each listed entry is treated as a folder. A missing author, license or link file makes
        // readString throw GdxRuntimeException, which is not caught here and aborts construction.
        for (final FileHandle file : Gdx.files.internal("credits").list()) {

            // Read credits data
            final FileHandle authorFile = file.child("author");
            final FileHandle licenseFile = file.child("license");
            final FileHandle linkFile = file.child("link");
            final FileHandle originalFile = file.child("original.png");
            final FileHandle valhallaVersionFile = file.child("valhallaversion.png");
            final String author = authorFile.readString();
            final String license = licenseFile.readString();
            final String link = linkFile.readString();

            // Populate credits table
            final Table row = new Table();
            // 640 matches the viewport width, so a row spans the whole screen.
            row.setWidth(640);
            final Label authorLabel = new Label(author, holder.skin);
            final Label licenseLabel = new Label(license, holder.skin);
            final Label linkLabel = new Label(link, holder.skin);
            // original.png is required: unlike the optional image below, a failure to load it is
            // not caught.
            final TextureRegionDrawable originalImage = new TextureRegionDrawable(
                new TextureRegion(
                track(new Texture(Gdx.files.internal(originalFile.path())))));
            final ImageButton originalImageButton = new ImageButton(originalImage);
            ImageButton valhallaVersionImageButton = null;
            // If the Texture constructor throws, track is never reached, so nothing unloaded is
            // added to textures and the button stays null.
            try {

                // The Valhalla version image is optional
                final TextureRegionDrawable valhallaVersionImage = new TextureRegionDrawable(
                    new TextureRegion(
                        track(new Texture(Gdx.files.internal(valhallaVersionFile.path())))));
                valhallaVersionImageButton = new ImageButton(valhallaVersionImage);
            } catch (final GdxRuntimeException ignored) {
            }

            row.add(authorLabel);
            row.row();
            row.add(licenseLabel);
            row.row();
            row.add(linkLabel);
            row.row();
            row.add(originalImageButton);
            row.row();
            // A row without the optional image ends after the original image.
            if (valhallaVersionImageButton != null) {
                row.add(valhallaVersionImageButton);
            }
            table.add(row);
            table.row();
        }
    }

    @Override public void render(final float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Show credits
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }
    @Override public void resize(final int width, final int height) {
        // Passing true re-centres the camera on the 640x480 world after each resize.
        stage.getViewport().update(width, height, true);
    }
    @Override public void pause() {
    }
    @Override public void resume() {
    }
    @Override public void hide() {
    }
    @Override public void dispose() {
        stage.dispose();
        // Textures are disposed separately because the stage does not own them. Clearing the array
        // means a second dispose call finds nothing left to release.
        for (final Texture texture : textures) {
            texture.dispose();
        }
        textures.clear();
    }

    /**
     * Records a texture for release in dispose and returns it unchanged, so the call can be nested
     * inside constructor arguments.
     */
    private Texture track(final Texture texture) {
        textures.add(texture);
        return texture;
    }

    // Return to previous screen
    @Override
    public final void onBack() {
        screenManager.showScreen(previousScreen, true);
    }

    // Enable input
    @Override
    public void show() {
        // Without this the stage receives no touches or keys, so neither the back button nor the
        // back handling works while the screen is shown.
        Gdx.input.setInputProcessor(stage);
    }
}
