/*
 * Starts a local zombie-survival game. It loads the .tmx maps from the internal maps/test/zombie
 * folder and resets a stored star count for each loaded map. Then, on the libGDX rendering thread,
 * it builds a GameHost, creates and starts the game, hands the host to the controller and spawns
 * bots on a separate thread. gameMap and controller are fields inherited from GameStarter.
 */
package com.zenvorix.valhalla.screens.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.zenvorix.valhalla.scenario.race.GuestAccount;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;

public final class ZombieMapLoader extends GameStarter {
    GameHost gameHost;

    @Override
    public final void configure(final MapManager mapManager, final AchievementManager achievementManager,
                                final UpnpPortMapper upnpMapper, final SpriteLibrary spriteLibrary, SoundManager soundManager) {

        FileHandle zombieFolder = Gdx.files.internal("maps/test/"  + "zombie");
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

        // Each successfully loaded map overwrites gameMap, so the last .tmx that loads without a
        // MapException is the one the game starts with. A failing map is printed and skipped.
        for (FileHandle file : zombieFolder.list()) {
            final String extension = file.extension();
            if ("tmx".equals(extension)) {
                try {
                    gameMap = new GameMap(file.path(), zombieFolder.name(), zombieFolder.path(), file, false, false,
                            soundManager, spriteLibrary, controller);
                } catch (MapException exception) {
                    exception.printStackTrace();
                    continue;
                }
                GuestAccount account = new GuestAccount();
                RecordRanker ranker = new RecordRanker(account, null);

                // The star count stored under the map's content hash plus "stars" is set to 0 and
                // flushed at once, so it is persisted before the game starts.
                Preferences starsPrefs = Gdx.app.getPreferences("STARS_PREFERENCES");
                String starsKey = gameMap.contentHash+"stars";
                starsPrefs.putInteger(starsKey, 0);
                starsPrefs.flush();
            }
        }

        // postRunnable defers host setup to the rendering thread, so it runs after configure has
        // returned.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                gameHost = new GameHost(mapManager, achievementManager, upnpMapper, spriteLibrary, soundManager);
                gameHost.callback = controller;
                gameHost.sessionSource = controller;
                // Any exception from creating, starting or attaching the game is printed and ends
                // the runnable, so no bots are spawned.
                try {
                    gameHost.createGame(false, gameMap, false, GameMode.ZOMBIESURVIVAL, TeamMode.ALLVSALL, true);
                    gameHost.startServer(controller, controller.endGameController, controller, true, false);
                    controller.startWithHost(gameHost, achievementManager);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
                // spawnBots runs on its own thread so the rendering thread does not wait for it.
                Thread botSpawnThread = new Thread() {
                    @Override
                    public final void run() {
                        spawnBots(spriteLibrary, achievementManager, 0, gameHost);
                    }
                };
                botSpawnThread.start();
            }
        });
    }
}
