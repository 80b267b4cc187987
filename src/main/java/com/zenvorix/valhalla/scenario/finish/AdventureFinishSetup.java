package com.zenvorix.valhalla.scenario.finish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.zenvorix.valhalla.scenario.race.GuestAccount;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;

/**
 * Adventure finish starter with two bots
 * Hosts the adventure finish test map and connects bots to it.
 */
public final class AdventureFinishSetup extends GameStarter {

    GameHost match;

    /**
     * Adventure finish area data
     */
    @Override
    public void configure(final MapManager mapManager, final AchievementManager achievements, final UpnpPortMapper portMapper, final SpriteLibrary sprites, final SoundManager sound) {
        // Load the map to memory so that the game can house it
        final FileHandle folder = Gdx.files.internal("maps/test/adventurefinish");
        // The instance is not kept, so only its construction runs.
        new ThumbnailLoader();

        // Check all maps in the folder
        for(FileHandle fh : folder.list()) {
            // Every tmx file in the folder is loaded in turn, and the last one loaded wins.
            if("tmx".equals(fh.extension())) {
                try {
                    // Load the tmx map
                    gameMap = new GameMap(
                            fh.path(),
                            folder.name(), folder.path(),
                            fh,
                            false, false, sound, sprites, controller);
                } catch (MapException e) {
                    // A load failure is printed, and game keeps its previous value.
                    e.printStackTrace();
                    continue;
                }



                // This local store shadows the inherited field. Neither it nor the RecordRanker is
                // kept.
                GuestAccount store = new GuestAccount();
                new RecordRanker(store, null);

                // Reset the stars of this map to zero
                Preferences prefs = Gdx.app.getPreferences("STARS_PREFERENCES");
                // The key is the map's contentHash followed by "stars", so a hash of abc gives
                // "abcstars". flush writes the reset at once, before the game is hosted.
                prefs.putInteger(gameMap.contentHash + "stars", 0);
                prefs.flush();
            }
        }

        // Host the game after initialization
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Create the server
                match = new GameHost(mapManager, achievements, portMapper, sprites, sound);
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
                        // Runs on its own thread because spawnBots sleeps between steps. This
                        // scenario spawns two bots.
                        spawnBots(sprites, achievements, 2, match);
                    }
                }.start();
            }
        });
    }
}
