/*
 * Hosts a race on maps/test/basic with no bots, replacing the server's command buffer with a
 * DroppingCommandBuffer so client input is periodically thrown away. The map comes from the .tmx
 * files in that folder. The rest runs on the libGDX render thread: build the GameHost, attach the
 * controller, create the game, swap the buffer, start the server and hand the host to the
 * controller. Unlike the plain race scenarios, the third argument of createGame and the fourth of
 * startServer are true.
 */
package com.zenvorix.valhalla.scenario.networked;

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

public final class ScriptedRaceScenario extends GameStarter {
    GameHost gameHost;

    @Override
    public final void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary spriteLibrary, final SoundManager soundManager) {
        final FileHandle map = Gdx.files.internal("maps/test/basic");
        new ThumbnailLoader();

        for (FileHandle h : map.list()) {
            final String fileType = h.extension();
            if ("tmx".equals(fileType)) {
                try {
                    // Only MapException is caught here. Any other exception from loading is not
                    // caught and leaves configure.
                    gameMap = new GameMap(h.path(), map.name(), map.path(), h, false, false, soundManager, spriteLibrary, controller);
                } catch (MapException exception) {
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
                    gameHost.createGame(false, gameMap, true, GameMode.RACE, TeamMode.ALLVSALL, true);
                    // Set after createGame and before startServer, so the server is started with
                    // the dropping buffer already in place.
                    gameHost.gameServer.commandBuffer = new DroppingCommandBuffer();
                    gameHost.startServer(controller, controller.endGameController, controller, true, false);
                    controller.startWithHost(gameHost, achievements);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }

                new Thread() {
                    @Override
                    public final void run() {
                        spawnBots(spriteLibrary, achievements, 0, gameHost);
                    }
                }.start();
            }
        });
    }

}
