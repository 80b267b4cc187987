package com.zenvorix.valhalla.menu;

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
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.settings.SettingsScreen;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

/**
 * Menu screen is a screen with layout features of screen with options menu
 * and a title label.
 */
public abstract class TitleScreen extends BaseScreen {

  /**
   * Creates a basic menu screen, where all menu functionality is gathered.
   * @param skinHolder       the skin holder.
   * @param assets     the assets.
   * @param soundManager    the sound manager object.
   * @param achievementManager the achievement manager.
   * @param stringCallback callback for the path of each file written
   */
  public TitleScreen(final SkinHolder skinHolder, final ScreenController screenManager,
      final AchievementManager achievementManager, final SpriteLibrary assets, final SoundManager soundManager,
      final StringCallback stringCallback) {
    // Create the base class
    super(skinHolder, screenManager, achievementManager, assets, soundManager, stringCallback);

    // Create the settings button.
    settingsButton = new TextButton("Settings", skinHolder.skin, "default");
    settingsButton.addListener(new ClickListener() {
      @Override
      public final void clicked(InputEvent e, final float x, final float y) {
        final SettingsScreen menu =
            new SettingsScreen(TitleScreen.this.skinHolder, TitleScreen.this.screenManager,
                TitleScreen.this.soundManager, TitleScreen.this.assets, TitleScreen.this.achievementManager,
                TitleScreen.this);
        TitleScreen.this.screenManager.showScreen(menu, true);
      }
    });
    // x = 640 - 150/2 = 565 and y = 480 - 40 = 440, measured from the bottom-left of the 640x480
    // space.
    settingsButton.setPosition(640f - (TitleScreen.buttonWidth / 2f),
        480 - TitleScreen.buttonHeight);
    stage.addActor(settingsButton);

    // Add the title panel (image or letters)
    final Label gameLabel = new Label("Valhall", skinHolder.skin, "default");
    gameLabel.setFontScale(5.0f);
    final Table titleTable = new Table();
    titleTable.setWidth(640f);
    // A height of 455 with top alignment leaves a 25-unit margin above the title row.
    titleTable.setHeight(480 - 25f);
    titleTable.align(Align.top);
    titleTable.setPosition(0f, 0f);
    // Add title table and add title label to that.
    final Table titleLabel = new Table();
    // The title cell spans the full width at 100 units high. row() closes it, so any later cells
    // go below it.
    titleTable.add(titleLabel).fillX().expandX().height(100);
    titleLabel.add(gameLabel);
    titleTable.row();

    stage.addActor(titleTable);

    Label yearLabel = new Label("2000", skinHolder.skin);
    yearLabel.setFontScale(4.0f);
    layout.setText(yearLabel.getStyle().font, yearLabel.getText());
    // The layout measures the text at unscaled size, so the width is multiplied by the font scale
    // before centring on x = 320. For example, a 40-unit text at scale 4 is 160 wide, which gives
    // x = 240.
    yearLabel.setPosition(320f - (layout.width * yearLabel.getFontScaleX() / 2f), 320f);
    stage.addActor(yearLabel);

    // Add two axes to both sides of the title:
    TextureRegionDrawable axe =
        new TextureRegionDrawable(assets.regions.get((short) 35));
    Image rightAxe = new Image(axe);
    rightAxe.setSize(80f, 80f);
    // rightAxe sits 80 units in from the left edge, at x = 80 (its own width).
    rightAxe.setPosition(rightAxe.getWidth(), 350f);
    Image leftAxe = new Image(axe);
    // leftAxe copies rightAxe's size and y, so it must be set after rightAxe. Its x = 640 - 160 =
    // 480 keeps it 80 units in from the right edge.
    leftAxe.setSize(rightAxe.getWidth(), rightAxe.getHeight());
    leftAxe.setPosition(640f - (leftAxe.getWidth() * 2f), rightAxe.getY());
    stage.addActor(rightAxe);
    stage.addActor(leftAxe);

  }


}
