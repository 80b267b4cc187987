package com.zenvorix.valhalla.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.screens.SkinHolder;

/**
 * Screen telling the user that the game data could not be verified.
 */
public class ErrorScreen implements Screen {

  /** Class tag for logging. */
  private static final String TAG = "c";

  /** This is the stage object, where all visual entities reside. */
  private Stage stage;

  public ErrorScreen(SkinHolder skinHolder) {
    stage = new Stage(new StretchViewport(640, 480));

    // Any result exits the application, whichever button is chosen.
    Dialog dialog = new Dialog("Unable to verify game data", skinHolder.skin) {
      // The result method needs unused arguments
      @SuppressWarnings("unused")
      @Override
      public final void result(final Object object) {
        Gdx.app.exit();
      }
    };

    dialog.text("Something went wrong verifying game data. Please delete and reinstall game.");
    dialog.button("Ok");

    // Shown at construction so the dialog is already up on the first frame.
    dialog.show(stage);
  }

  @Override
  public void show() {
    // Set the state to the stage so user can provide input to the
    // information stage.
    Gdx.input.setInputProcessor(stage);
  }

  @Override
  public void render(final float delta) {
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    // Set the stage hit the controls
    stage.act(Gdx.graphics.getDeltaTime());
    // Draw the status on the stage
    stage.draw();

  }

  @Override
  public void resize(final int width, final int height) {
    // true re-centres the camera so the 640x480 space stays aligned after a resize.
    stage.getViewport().update(width, height, true);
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
