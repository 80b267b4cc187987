package com.zenvorix.valhalla;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop entry point: a 1280x720 window with the game. The first argument, if any, is the run
 * config that starts a scenario instead of the main menu.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Valhalla");
        config.setWindowedMode(1280, 720);
        // The game leaves non-daemon threads (servers, timers, pollers) running after the window
        // closes, also when the application ends by an exception.
        try {
            new Lwjgl3Application(new ValhallaGame(args.length > 0 ? args[0] : null), config);
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
