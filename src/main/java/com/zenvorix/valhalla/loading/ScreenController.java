/*
 * Switches the game between screens, optionally starting music, and keeps one shared loading
 * screen whose message is replaced on each showLoading call. On desktop, the constructor also
 * starts a background thread that polls for Alt+Enter every 50 milliseconds and toggles between
 * fullscreen and a 1280 by 720 window.
 */
package com.zenvorix.valhalla.loading;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.zenvorix.valhalla.ValhallaGame;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

public final class ScreenController {
    private final ValhallaGame game;
    private final SoundManager soundManager;
    private final LoadingScreen loadingScreen;

    public ScreenController(
            final ValhallaGame game,
            final SpriteLibrary assets,
            final SoundManager soundManager,
            final SkinHolder skinHolder) {
        this.game = game;
        this.soundManager = soundManager;
        loadingScreen = new LoadingScreen(assets, skinHolder);

        // capture keys, to toggle fullscreen
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            new Thread() {
                {
                    // A daemon, so this endless poller never keeps the process alive on its own.
                    setDaemon(true);
                }

                public void run() {
                    // Whether the keys were down at the last look, so one press toggles once.
                    boolean held = false;
                    while (true) {
                        try {
                            Thread.sleep(50);

                            // ALT-ENTER
                            final boolean down = Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT)
                                    && Gdx.input.isKeyPressed(Input.Keys.ENTER);
                            // Fires only on the change from not held to held, so holding both keys
                            // for a second gives one toggle, not twenty.
                            final boolean pressed = down && !held;
                            held = down;
                            if (pressed) {
                                // Display changes are posted to the application's render thread
                                // rather than made from this polling thread.
                                Gdx.app.postRunnable(new Runnable() {
                                    public final void run() {
                                        // Fullscreen uses the current display mode, so the
                                        // resolution matches the monitor's present setting.
                                        if (!Gdx.graphics.isFullscreen()) {
                                            final Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
                                            Gdx.graphics.setFullscreenMode(displayMode);
                                        } else {
                                            Gdx.graphics.setWindowedMode(1280, 720);
                                        }
                                    }
                                });
                            }
                        } catch (final InterruptedException e) {
                            // An interrupt is only printed, and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    public final void showScreen(final Screen screen, final boolean startMusic) {
        if (startMusic) {
            soundManager.playMusicTrack(1);
        }
        // A null screen is rejected with IllegalStateException instead of being passed to
        // setScreen.
        if (null == screen) {
            throw new IllegalStateException("screen is null!");
        } else {
            game.setScreen(screen);
        }
    }

    public final void showLoading(final String message) {
        // Each call replaces the label text, so the loading screen never carries over an earlier
        // message.
        loadingScreen.clearMessage();
        loadingScreen.setMessage(message);
        game.setScreen(loadingScreen);
    }
}
