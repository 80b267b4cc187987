package com.zenvorix.valhalla.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

/**
 * Base screen class that does the common work for all menu screens.
 */
public abstract class BaseScreen implements Screen, BackListener {

  /** Button width. */
  public static int buttonWidth = 150;
  /** Button height. */
  public static int buttonHeight = 40;

  /** Callback that is handed the path of each file written. */
  public StringCallback stringCallback;
  /** Holder of the UI skin. */
  public SkinHolder skinHolder;
  /** Asset provider */
  public SpriteLibrary assets;
  /** Sound manager */
  public SoundManager soundManager;
  /** Screen manager */
  public ScreenController screenManager;
  /** Achievements, high scores and the player's name */
  public AchievementManager achievementManager;
  /** This is the stage object. */
  public BackAwareStage stage;
  /** Label layout for text calculations */
  protected GlyphLayout layout = new GlyphLayout();
  /** The settings menu button */
  protected TextButton settingsButton;
  /** The custom mouse cursor, shared by all menu screens. */
  private static Cursor cursor;

  /**
   * Creates a basic menu screen, where all menu functionality is gathered.
   * @param skinHolder       the skin holder.
   * @param assets     the assets.
   * @param soundManager    the sound manager object.
   * @param achievementManager the achievement manager.
   * @param stringCallback callback for the path of each file written
   */
  public BaseScreen(final SkinHolder skinHolder, final ScreenController screenManager,
      final AchievementManager achievementManager, final SpriteLibrary assets, final SoundManager soundManager,
      final StringCallback stringCallback) {
    this.stringCallback = stringCallback;
    this.skinHolder = skinHolder;
    this.soundManager = soundManager;
    this.assets = assets;
    this.screenManager = screenManager;
    this.achievementManager = achievementManager;
    // Every subclass positions actors in this fixed 640x480 space, which is stretched to fill the
    // window. Passing this makes this screen the stage's back listener.
    stage = new BackAwareStage(new StretchViewport(640, 480), this);
  }

  @Override
  public void show() {
    // Set the custom mouse cursor:
    if (cursor == null) {
      Pixmap pm = new Pixmap(Gdx.files.internal( "sprites/cursor/cursor.png"));
      // Hotspot (0, 0) makes the cursor's top-left pixel the click point. The pixmap is disposed
      // right after and not used again.
      cursor = Gdx.graphics.newCursor(pm, 0, 0);
      pm.dispose();
    }
    Gdx.graphics.setCursor(cursor);
    // Input has to be pointed back at this stage on every show, because all screens share the one
    // input processor.
    Gdx.input.setInputProcessor(stage);
  }

  @Override
  public void render(final float delta) {
    Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    // Act the stage
    stage.act(delta);
    // draw the stage
    stage.draw();
    // This runs once per frame after drawing. isKeyJustPressed is true only in the frame of the
    // press, so holding Escape calls onBack once.
    handleBackKey();
  }

  protected void handleBackKey() {
    if (Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
      onBack();
    }
  }

  @Override
  public void resize(int width, int height) {
    // This does not re-centre the camera, unlike ErrorScreen, which passes true.
    stage.getViewport().update(width, height);
  }

  @Override
  public void hide() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    stage.dispose();
  }
}
