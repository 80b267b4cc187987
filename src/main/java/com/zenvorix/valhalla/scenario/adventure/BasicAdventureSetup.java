package com.zenvorix.valhalla.scenario.adventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.game.map.ThumbnailLoader;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.scenario.GameStarter;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

/**
 * Adventure starter with one bot
 * Hosts the basic adventure test map and connects a bot to it.
 */
public final class BasicAdventureSetup extends GameStarter {

    GameHost match;

    /**
     * Adventure scenario data
     */
    @Override
    public void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary sprites, final SoundManager sound) {
        // Load the map to memory so that the game can house it
        final FileHandle folder = Gdx.files.internal("maps/test/basicadventure");
        // The instance is not kept, so only its construction runs.
        new ThumbnailLoader();

        // Check all maps in the folder
        for(FileHandle fh : folder.list()) {
            try {
                // Every tmx file in the folder is loaded in turn, and the last one loaded wins. If
                // none loads, game stays null when it is passed to createGame.
                if("tmx".equals(fh.extension())) {
                    // Load the tmx map
                    gameMap = new GameMap(
                            fh.path(),
                            folder.name(), folder.path(),
                            fh,
                            false, false, sound, sprites, controller);
                }
            } catch (MapException e) {
                // A map that fails to load is printed and skipped.
                e.printStackTrace();
            }
        }

        // Host the game after initialization
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Create the server
                match = new GameHost(mapManager, achievements, portMapper, sprites, sound);
                // The controller serves as both the host callback and the session source.
                match.callback = controller;
                match.sessionSource = controller;

                try {
                    // The steps run in the order create, start server, show screen. A failure in
                    // any of them returns before any bot is spawned.
                    match.createGame(false, gameMap, false, GameMode.ADVENTURE, TeamMode.ALLVSALL, true);
                    match.startServer(controller, controller.endGameController, controller, false, false);

                    controller.startWithHost(match, achievements);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                // Launch the adventure example bots
                new Thread() {
                    @Override
                    public void run() {
                        // spawnBots sleeps between steps, so it runs on its own thread rather than
                        // the render thread. This scenario spawns one bot.
                        spawnBots(sprites, achievements, 1, match);
                    }
                }.start();
            }
        });
    }
}
