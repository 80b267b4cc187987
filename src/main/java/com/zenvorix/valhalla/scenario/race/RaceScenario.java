/*
 * Hosts a race in all-versus-all mode on the maps/test/basicrace map with five bots. configure
 * loads a GameMap from the .tmx files of that folder. It then posts a runnable to the libGDX
 * render thread that builds a GameHost, sets the inherited controller as its callback and session
 * source, creates the game, starts the server and gives the host to the controller. Bots are
 * spawned on a separate thread, so the posted runnable does not wait on spawnBots, and only when
 * all earlier steps succeeded.
 */
package com.zenvorix.valhalla.scenario.race;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.game.map.ThumbnailLoader;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.scenario.GameStarter;
import com.zenvorix.valhalla.sound.SoundManager;

public final class RaceScenario extends GameStarter {
    GameHost gameHost;

    @Override
    public final void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary spriteLibrary, final SoundManager soundManager) {
        final FileHandle map = Gdx.files.internal("maps/test/basicrace");
        new ThumbnailLoader();

        // gameMap ends up holding the last .tmx file that loaded. A MapException is printed and
        // that file skipped, while other exceptions leave configure.
        for (FileHandle h : map.list()) {
            final String fileType = h.extension();
            if ("tmx".equals(fileType)) {
                try {
                    gameMap = new GameMap(h.path(), map.name(), map.path(), h, false, false, soundManager, spriteLibrary, controller);
                } catch (MapException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // postRunnable returns at once. The host is built later on the render thread, after
        // configure has returned.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                gameHost = new GameHost(mapManager, achievements, portMapper, spriteLibrary, soundManager);
                gameHost.callback = controller;
                gameHost.sessionSource = controller;

                try {
                    gameHost.createGame(false, gameMap, false, GameMode.RACE, TeamMode.ALLVSALL, true);
                    gameHost.startServer(controller, controller.endGameController, controller, false, false);
                    controller.startWithHost(gameHost, achievements);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }

                new Thread() {
                    @Override
                    public final void run() {
                        spawnBots(spriteLibrary, achievements, 5, gameHost);
                    }
                }.start();
            }
        });
    }
}
