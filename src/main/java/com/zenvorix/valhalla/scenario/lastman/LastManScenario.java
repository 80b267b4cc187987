/*
 * Starts a locally hosted last-man-standing game in team mode on the maps/test/lastmantesting map
 * with two bots. configure loads a GameMap from each .tmx file in the folder. Then, on the libGDX
 * render thread, it builds a GameHost with the inherited controller as callback and session
 * source, creates the game, starts the server and passes the host to the controller. Bot spawning
 * runs on its own thread and is reached only when no step before it threw.
 */
package com.zenvorix.valhalla.scenario.lastman;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.game.map.ThumbnailLoader;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.scenario.GameStarter;
import com.zenvorix.valhalla.sound.SoundManager;

public final class LastManScenario extends GameStarter {
    GameHost gameHost;

    @Override
    public final void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary spriteLibrary, final SoundManager soundManager) {
        final FileHandle map = Gdx.files.internal("maps/test/lastmantesting");
        new ThumbnailLoader();

        // Each .tmx file overwrites gameMap, so the last one to load wins. Any exception is
        // printed and that file is skipped.
        for (FileHandle h : map.list()) {
            final String fileType = h.extension();
            if ("tmx".equals(fileType)) {
                try {
                    gameMap = new GameMap(h.path(), map.name(), map.path(), h, false, false, soundManager, spriteLibrary, controller);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                gameHost = new GameHost(mapManager, achievements, portMapper, spriteLibrary, soundManager);
                gameHost.callback = controller;
                gameHost.sessionSource = controller;

                try {
                    gameHost.createGame(false, gameMap, false, GameMode.LASTMANSTANDING, TeamMode.TEAMS, true);
                    gameHost.startServer(controller, controller.endGameController, controller, false, false);
                    controller.startWithHost(gameHost, achievements);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Returning here means no bots are spawned for a game that failed to create or
                    // start.
                    return;
                }

                new Thread() {
                    @Override
                    public final void run() {
                        spawnBots(spriteLibrary, achievements, 2, gameHost);
                    }
                }.start();
            }
        });
    }
}
