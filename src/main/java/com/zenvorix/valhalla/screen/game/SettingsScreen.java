/*
 * Shows sliders for music and sound-effect volume and an in-game music checkbox, all seeded from
 * the "DEFAULT_PREFERENCES" store. A further button depends on the platform: touch-stick
 * adjustment on Android or iOS, or a controls help screen on desktop. Slider moves go straight to
 * the SoundManager, but all three values are written to the preferences only in onBack. onBack
 * runs from Go back, from Escape in render, and from the BackAwareStage, which is given this
 * screen as its BackListener. After saving, onBack shows the screen passed to the constructor
 * again, and the two sub-screens return here the same way.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

public class SettingsScreen implements Screen, BackListener {
    private static final String TAG = "i";
    SkinHolder skinHolder;
    ScreenController screenManager;
    private Screen previousScreen;
    private final SoundManager audio;
    private final SpriteLibrary assets;
    final TouchControls touchControls;
    private BackAwareStage stage;
    private Slider musicSlider;
    private Slider soundSlider;
    private CheckBox playMusicCheckBox;

    private TextButton backButton;

    @Override
    public final void onBack() {

        Preferences options = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        options.putFloat("music_volume", musicSlider.getValue());
        options.putFloat("soundfx_volume", soundSlider.getValue());
        options.putBoolean("ingamemusicenabled", playMusicCheckBox.isChecked());
        // Without flush, the put calls may stay in memory and be lost when the app closes.
        options.flush();

        // This screen is not disposed when it leaves, so its stage outlives the switch.
        screenManager.showScreen(previousScreen, false);
    }

    public SettingsScreen(SkinHolder skinHolder, ScreenController screenManager, SoundManager audio, SpriteLibrary assets, final TouchControls touchControls, Screen previousScreen) {
        this.screenManager = screenManager;
        this.previousScreen = previousScreen;
        this.skinHolder = skinHolder;

        this.audio = audio;
        this.assets = assets;
        this.touchControls = touchControls;
        // The stage receives this screen as its BackListener, tying the stage's back handling to
        // onBack.
        this.stage = new BackAwareStage(new StretchViewport(640, 480), this);

        Preferences options = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        // On first run the keys are absent, so both volumes start at 1 (full) and in-game music
        // starts enabled.
        float soundFxVolume = options.getFloat("soundfx_volume", 1f);
        float musicVolume = options.getFloat("music_volume", 1f);
        boolean playMusicInGame = options.getBoolean("ingamemusicenabled", true);

        Label musicVolumeLabel = new Label("Music volume", skinHolder.skin, "default");
        // A range of 0 to 1 in steps of 0.05 gives 21 positions: 0, 0.05, and so on up to 1.
        musicSlider = new Slider(0, 1, 0.05f, false, skinHolder.skin);
        // The value is set before the listener is attached, so seeding the slider does not push a
        // volume change to the SoundManager.
        musicSlider.setValue(musicVolume);

        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Slider slider = (Slider) actor;
                // The volume applies immediately while dragging but is persisted only when onBack
                // runs.
                audio.setMusicVolume(slider.getValue());
            }
        });

        Label soundFxVolumeLabel = new Label("Sound effects volume", skinHolder.skin, "default");
        soundSlider = new Slider(0, 1, 0.05f, false, skinHolder.skin);

        // As with the music slider, the value is seeded before the listener exists, so no change
        // event fires.
        soundSlider.setValue(soundFxVolume);
        soundSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Slider slider = (Slider) actor;
                audio.setSoundVolume(slider.getValue());
            }
        });

        playMusicCheckBox = new CheckBox("Play music in game", skinHolder.skin, "default");
        // The checkbox has no listener, so its state takes effect only through the stored
        // "ingamemusicenabled" flag.
        playMusicCheckBox.setChecked(playMusicInGame);
        playMusicCheckBox.getImageCell().height(50);
        playMusicCheckBox.getImageCell().width(50);

        backButton = new TextButton("Go back", skinHolder.skin, "default");
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });

        backButton.pad(10);

        Table table = new Table();
        table.setWidth(640);
        table.setHeight(480);
        table.setPosition(0, 0);
        table.align(Align.center);

        table.add(musicVolumeLabel);
        table.row();
        table.add(musicSlider).width(200).height(50);
        table.row();
        table.add(soundFxVolumeLabel);
        table.row();
        table.add(soundSlider).width(200).height(50);
        table.row();
        table.add(playMusicCheckBox).width(200).height(50);
        table.row();
        // Any other application type, for example web or headless, gets neither extra button.
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {
            TextButton touchButton = new TextButton("Adjust touch controls", skinHolder.skin);
            touchButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Passing this screen as the return target lets the stick screen come back
                    // here with the unsaved slider values still on the widgets.
                    StickConfigScreen stickConfigScreen = new StickConfigScreen(skinHolder, screenManager, touchControls, SettingsScreen.this);
                    screenManager.showScreen(stickConfigScreen, false);
                }
            });
            table.add(touchButton).width(200).height(50);
            table.row();
        } else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            TextButton controlsButton = new TextButton("Controls", skinHolder.skin);
            controlsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ControlsHelpScreen controlsHelpScreen = new ControlsHelpScreen(skinHolder, screenManager, SettingsScreen.this);
                    screenManager.showScreen(controlsHelpScreen, false);
                }
            });
            table.add(controlsButton).width(200).height(50);
            table.row();
        }

        table.add(backButton).space(20).width(200).height(50);

        // A height of 430 with top alignment places the header near the top of the 480-high stage,
        // above the centred settings table.
        Table titleTable = new Table();
        Label label = new Label("Valhalla", skinHolder.skin, "default");
        label.setFontScale(5f);
        titleTable.setWidth(640);
        titleTable.setHeight(430);
        titleTable.align(Align.top);
        titleTable.setPosition(0, 0);
        TextureRegionDrawable drawable = new TextureRegionDrawable(assets.regions.get((short) 33));
        Image image = new Image(drawable);
        // Flipping a copy leaves the shared region from assets.regions unmirrored, so the same art
        // appears once as drawn and once mirrored on either side of the label.
        TextureRegion flippedSprite = new TextureRegion(drawable.getRegion());
        flippedSprite.flip(true, false);
        Image imageFlipped = new Image(flippedSprite);
        Table tableWithImage = new Table();
        titleTable.add(tableWithImage).fillX().expandX().height(100);
        tableWithImage.add(image).width(80).height(80).space(10);
        tableWithImage.add(label);
        // The hidden label still takes its size in the layout, so the two images stay spread apart
        // as if the title were shown.
        label.setVisible(false);
        tableWithImage.add(imageFlipped).width(80).height(80).space(10);
        titleTable.row();

        stage.addActor(table);
        stage.addActor(titleTable);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            // Escape saves and leaves exactly like the Go back button.
            onBack();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the 640x480 virtual area after each resize.
        stage.getViewport().update(width, height, true);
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
