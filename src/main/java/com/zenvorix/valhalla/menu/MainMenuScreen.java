package com.zenvorix.valhalla.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.credits.CreditsScreen;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ErrorListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.setup.CoopSetupPanel;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.graphics.ui.TextWindow;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Main menu screen of the game.
 */
public class MainMenuScreen extends TitleScreen implements Screen, BackListener, ErrorListener {

  /** Class tag for logging. */
  private static final String TAG = "e";

  /**
   * UPnP port mapper handed on to the following screens.
   */
  private final UpnpPortMapper portMapper;

  /** Dialog to use when player tries to exit. */
  private Dialog exitDialog;
  /** Error report panel. */
  private TextWindow errorPanel;
  /** Main game data. */
  private final MapManager mapManager;

  /**
   * Creates a new main menu screen for the game.
   *
   * @param spriteLibrary         assets to be used.
   * @param skinHolder         the skin holder.
   * @param manager    the screen manager
   * @param mapManager      the map manager.
   * @param soundM     the sound manager
   * @param achievementManager the achievement manager.
   * @param upnp       the UPnP port mapper
   * @param stringCallback     callback for the path of each file written
   */
  public MainMenuScreen(final SkinHolder skinHolder, final ScreenController manager,
      final SpriteLibrary spriteLibrary, final MapManager mapManager, final SoundManager soundM,
      final AchievementManager achievementManager,
      final UpnpPortMapper upnp, final StringCallback stringCallback) {
    super(skinHolder, manager, achievementManager, spriteLibrary, soundM, stringCallback);
    this.mapManager = mapManager;
    portMapper = upnp;

    // Create single plyer button
    final TextButton singlePlayerButton = new TextButton("Single Player", skinHolder.skin);
    singlePlayerButton.addListener(new ClickListener() {
      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        soundManager.playSound((short) 9013);
        final CoopSetupPanel screen = new CoopSetupPanel(skinHolder,
            screenManager, assets, mapManager, soundManager, achievementManager, portMapper,
            stringCallback);
        screenManager.showScreen(screen, true);
      }
    });
    // Create multiplayer button
    final TextButton multiplayerButton = new TextButton("Multiplayer", skinHolder.skin);
    multiplayerButton.addListener(new ClickListener() {
      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        final MultiplayerMenuScreen menu = new MultiplayerMenuScreen(assets,
            skinHolder, screenManager, mapManager, soundManager, achievementManager, portMapper,
            stringCallback);
        screenManager.showScreen(menu, true);
      }
    });

    // Create credits button
    final TextButton creditsButton = new TextButton("Credits", skinHolder.skin, "default");
    creditsButton.addListener(new ClickListener() {
      @Override
      public void clicked(final InputEvent e, final float x, final float y) {
        final CreditsScreen menu = new CreditsScreen(skinHolder,
            screenManager, MainMenuScreen.this);
        screenManager.showScreen(menu, true);
      }
    });

    // Create a table for buttons
    final Table buttonTable = new Table();
    buttonTable.setWidth(640f);
    buttonTable.setHeight(480 - 150f);
    buttonTable.setPosition(0f, 0);
    buttonTable.align(Align.center);
    // Add all buttons to table
    buttonTable.add(singlePlayerButton).space(20f).width(TitleScreen.buttonWidth)
        .height(TitleScreen.buttonHeight).align(Align.center);
    buttonTable.row();
    buttonTable.add(multiplayerButton).space(20f).width(TitleScreen.buttonWidth)
        .height(TitleScreen.buttonHeight).align(Align.center);
    buttonTable.row();
    buttonTable.add(creditsButton).space(20f).width(TitleScreen.buttonWidth)
        .height(TitleScreen.buttonHeight);

    // Add padding around
    buttonTable.pad(5);

    // Add button table to stage
    stage.addActor(buttonTable);

    // Create exit dialog which will be shown when user tries to exit.
    exitDialog = new Dialog("Confirm exit", skinHolder.skin, "dialog") {
      // The result method needs unused arguments
      @SuppressWarnings("unused")
      @Override
      public final void result(final Object object) {
        // Only the Yes and No buttons set objects, so the cast always sees a Boolean. Yes exits;
        // No clears the visible flag, since the dialog then hides itself without touching it.
        if ((boolean) object) {
          Gdx.app.exit();
        } else {
          setVisible(false);
        }
      }
    };
    // The dialog starts hidden. onBack and render test this visible flag, not whether the dialog
    // is on the stage.
    exitDialog.setVisible(false);
    exitDialog.text("Are you sure you want to leave Valhall 2000?");
    // This panel addings manually because the buttons will have attached variables
    TextButton yesButton = new TextButton("Yes", skinHolder.skin, "default");
    // Yes and No are added by hand so that each button can carry its own true or false value
    // through setObject.
    exitDialog.getButtonTable().add(yesButton).pad(10).width(50).height(30);
    exitDialog.setObject(yesButton, true);
    TextButton noButton = new TextButton("No", skinHolder.skin, "default");
    exitDialog.getButtonTable().add(noButton).pad(10).width(50).height(30);
    exitDialog.setObject(noButton, false);

  }


  @Override
  public void render(final float delta) {
    // super.render runs first, so an Escape press in this frame has already toggled the flag
    // before Enter is checked.
    super.render(delta);
    // Enter confirms the exit while the exit dialog is shown
    if (Gdx.input.isKeyJustPressed(Keys.ENTER) && exitDialog.isVisible()) {
      Gdx.app.exit();
    }
  }

  @Override
  public final void onBack() {
    // Escape or back toggles the dialog. The flag is set in both branches so the two keys stay
    // consistent with it.
    if (exitDialog.isVisible()) {
      exitDialog.hide();
      exitDialog.setVisible(false);
    } else {
      // The flag is set before show() so it is already true when the dialog appears.
      exitDialog.setVisible(true);
      exitDialog.show(stage);
    }
  }

  @Override
  public final void handleError(final Exception ex) {
    // Convert exception stack trace to a string
    final StringWriter writer = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(writer);
    // The full stack trace is written into the StringWriter, so the panel shows the same text as
    // the console.
    ex.printStackTrace(printWriter);
    final String textError = writer.toString();

    // Create text panel to show error
    if (errorPanel == null) {
      errorPanel = new TextWindow("Error", skinHolder.skin);
      // A 400x300 panel at (10, 10) fits inside the 640x480 space from the bottom-left corner.
      errorPanel.setSize(400, 300);
      stage.addActor(errorPanel);
      errorPanel.setPosition(10, 10);
    }
    errorPanel.setText(textError);
    errorPanel.setVisible(true);

    ex.printStackTrace();
    // Showing this screen again makes the error panel visible even if another screen was active
    // when the error arrived.
    screenManager.showScreen(this, true);
  }

}
