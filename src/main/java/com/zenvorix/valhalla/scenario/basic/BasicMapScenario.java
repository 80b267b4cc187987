/*
 * Starts a locally hosted race on the maps/test/basic map with ten bots, after changing the range
 * and factor of tile template 3. configure loads a GameMap from each .tmx file in that folder. It
 * then posts work to the libGDX render thread that builds a GameHost, wires the inherited
 * controller in as callback and session source, creates the game, starts the server and hands the
 * host to the controller. Bots are spawned last, on a new thread, and only if those three steps
 * all succeeded.
 */
package com.zenvorix.valhalla.scenario.basic;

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
import com.zenvorix.valhalla.world.objects.ObjectTemplates;

public final class BasicMapScenario extends GameStarter {
    GameHost gameHost;

    @Override
    public final void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary spriteLibrary, final SoundManager soundManager) {
        // Edits the shared static template, so every later use of tile 3 in this process sees
        // range 3000 and factor 0.05, not only this scenario's map.
        ObjectTemplates.tilesById.get((short) 3).setRange(3000.0f);
        ObjectTemplates.tilesById.get((short) 3).factor = 0.05f;

        final FileHandle map = Gdx.files.internal("maps/test/basic");
        new ThumbnailLoader();

        // With several .tmx files the last one that loads is kept. A file whose load throws any
        // exception is printed and skipped, leaving gameMap as it was.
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
                        spawnBots(spriteLibrary, achievements, 10, gameHost);
                    }
                }.start();
            }
        });
    }
}
