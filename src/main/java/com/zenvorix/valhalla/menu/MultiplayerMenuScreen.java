package com.zenvorix.valhalla.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameListScreen;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

/**
 * Multiplayer menu screen of the game.
 */
public class MultiplayerMenuScreen extends TitleScreen implements Screen,
                                                                BackListener {

  /** Class tag for logging. */
  private static final String TAG = "d";
  /** Main game map data. */
  final MapManager mapManager;
  /**
   * UPnP port mapper handed on to the multiplayer screens.
   */
  final UpnpPortMapper portMapper;
  /**
   * This is a field so that the dialog's own result method can hide it. A new dialog replaces it
   * on every mobile click.
   */
  Dialog internetWarning;


  /**
   * Creates a new multiplayer menu screen for the game.
   *
   * @param spriteLibrary         assets to be used.
   * @param skinHolder         the skin holder.
   * @param manager    the screen manager
   * @param mapManager      the map manager.
   * @param soundM     the sound manager
   * @param achievementManager the achievement manager.
   * @param upnp       the UPnP port mapper
   * @param stringCallback callback for the path of each file written
   */
  public MultiplayerMenuScreen(final SpriteLibrary spriteLibrary, final SkinHolder skinHolder,
      final ScreenController manager, final MapManager mapManager, final SoundManager soundM,
      final AchievementManager achievementManager, final UpnpPortMapper upnp,
      final StringCallback stringCallback) {
    super(skinHolder, manager, achievementManager, spriteLibrary, soundM, stringCallback);
    // Save pointer to game state
    this.mapManager = mapManager;
    portMapper = upnp;

    // Add button for existing game
    final TextButton internetButton = new TextButton("Internet", skinHolder.skin);
    internetButton.addListener(new ClickListener() {

      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        // If using mobile, show a warning about possible high data usage
        if (Gdx.app.getType() == Application.ApplicationType.Android
            || Gdx.app.getType() == Application.ApplicationType.iOS) {
          // Only Android and iOS get the data-usage warning; other platforms open the internet
          // screen directly.
          internetWarning =
              new Dialog("Internet game data warning", skinHolder.skin, "dialog") {
                // The result method needs unused arguments
                @SuppressWarnings("unused")
                @Override
                public final void result(final Object object) {
                  // Hidden before the next screen opens, so the dialog is not left on this stage.
                  internetWarning.hide();
                  openInternetGame();
                }
              };
          internetWarning.text("Playing Valhall 2000 on the internet may use high \n"
                  + "amounts of data. It is recommended that you only \n"
                  + "play it when using a WiFi connection.");
          // This panel addings manually because the buttons
          // will have attached variables
          TextButton gotItButton = new TextButton("Got it", skinHolder.skin, "default");
          internetWarning.getButtonTable().add(gotItButton).pad(10).width(70).height(45);
          // The button is bound to true, but result ignores the value, so pressing it always
          // continues to the internet game.
          internetWarning.setObject(gotItButton, true);

          internetWarning.show(stage);
          // Padding is applied after show() and affects only the message area.
          internetWarning.getContentTable().pad(10);
        } else {
          openInternetGame();
        }

      }
    });
    internetButton.pad(10);

    // Add button for multiplayer game
    final TextButton localButton = new TextButton("Local Network", skinHolder.skin);
    localButton.addListener(new ClickListener() {

      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        soundManager.playSound((short) 9014);
        final GameListScreen screen =
            new GameListScreen(skinHolder, screenManager,
                assets, soundManager, stringCallback,
                achievementManager, mapManager, portMapper);
        screenManager.showScreen(
            screen, true);

      }
    });
    localButton.pad(10);

    // Add button for exit
    final TextButton backButton = new TextButton("Go back", skinHolder.skin, "default");
    backButton.addListener(new ClickListener() {
      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        // The back button and Escape (through handleBackKey) share the same onBack path.
        MultiplayerMenuScreen.this.onBack();
      }
    });
    backButton.pad(10);

    // Create a table for buttons
    Table buttonTable = new Table();
    buttonTable.setWidth(640f);
    // At 280 units high, centre alignment puts the buttons around y = 140, below the "Multiplayer"
    // label at y = 230.
    buttonTable.setHeight(480f - 200);
    buttonTable.setPosition(0f, 0f);
    buttonTable.align(Align.center);
    // Add all buttons to table
    buttonTable.add(internetButton).space(20f).width(TitleScreen.buttonWidth)
        .height(TitleScreen.buttonHeight);
    buttonTable.row();
    buttonTable.add(localButton).space(20f).width(TitleScreen.buttonWidth)
        .height(TitleScreen.buttonHeight);

    // Add to stage
    backButton.setPosition(50f, 50);
    stage.addActor(backButton);

    // Add text to tell player type
    final Label singlePlayer = new Label("Multiplayer", skinHolder.skin, "default");
    singlePlayer.setColor(Color.GOLD);
    singlePlayer.setFontScale(2.2f);
    // Adjust location
    layout.setText(singlePlayer.getStyle().font, singlePlayer.getText());
    // Centred the same way as the year label: x = 320 - (text width × 2.2) / 2.
    singlePlayer.setPosition(320f - (layout.width * singlePlayer.getFontScaleX() / 2f), 230f);
    // Add to stage
    stage.addActor(singlePlayer);
    // Added last, so the button table draws over the label and gets hit-tested before it.
    stage.addActor(buttonTable);
  }

  public final void openInternetGame() {
    soundManager.playSound((short) 9014);
    final InternetGameScreen screen = new InternetGameScreen(skinHolder,
        screenManager, assets, soundManager, stringCallback, achievementManager, mapManager,
        portMapper);
    screenManager.showScreen(screen, true);
  }

  @Override
  public final void onBack() {
    // Each back press builds a new MainMenuScreen. Its constructor takes game, manager, assets,
    // state in a different order from this class's constructor, so arguments must not be copied
    // across as they are.
    final MainMenuScreen screen = new MainMenuScreen(skinHolder, screenManager,
        assets, mapManager, soundManager, achievementManager, portMapper,
        stringCallback);
    screenManager.showScreen(screen, true);
  }

}
