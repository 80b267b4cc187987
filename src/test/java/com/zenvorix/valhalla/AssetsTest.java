/*
 * Loads the shared sprites and sounds through WorldFixture and checks their counts and keys
 * against the shipped asset files. It then loads every map MapManager lists, plus each folder
 * under maps/test. For each map it checks spawn points, checks that a session can be created for
 * every game mode the map declares, and checks that race and adventure maps hold a WIN trigger.
 * Map loading and release run on the libGDX thread through Headless.
 */
package com.zenvorix.valhalla;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.local.LocalAchievements;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSessionFactory;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.game.spawn.factory.ServerObjectSpawner;
import com.zenvorix.valhalla.world.WorldFixture;
import com.zenvorix.valhalla.world.objects.server.GameMapTriggerType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AssetsTest {

    @Test
    public void spritesAndSoundsLoadAsTheGameLoadsThem() throws Exception {
        WorldFixture.loadAssets();
        // These counts tie the check to the asset files: ten enemy stat entries and three
        // projectile kinds, so adding or removing one means changing the number here.
        assertEquals(10, WorldFixture.sprites.enemyLoader.statsByName.size());
        assertEquals(3, WorldFixture.sprites.projectileLoader.projectiles.size());
        assertNotNull(WorldFixture.sprites.fighterLoader.getFighter("Surge"));
        // Explosion.launch gives every projectile icon id 42, so an animation must be registered
        // under that id.
        assertNotNull(WorldFixture.sprites.animations.get((short) 42));
        assertTrue(WorldFixture.sprites.nameToId.containsKey("goldcoin"));
        // coin sounds: one folder per coin, named as the coin sprites
        List<String> coinSounds = new ArrayList<>();
        // Every folder under sound/fx/coins must be a non-empty directory, and one must be named
        // goldcoin, the same name the sprite map is checked for above.
        for (FileHandle folder : Gdx.files.internal("sound/fx/coins/").list()) {
            coinSounds.add(folder.name());
            assertTrue(folder.isDirectory() && folder.list().length > 0);
        }
        assertTrue(coinSounds.contains("goldcoin"));
    }

    @Test
    public void everyShippedMapLoadsForEachOfItsModes() throws Exception {
        WorldFixture.loadAssets();
        AchievementManager achievements = new AchievementManager(new LocalAchievements());
        MapManager manager = Headless.onGdxThread(() -> new MapManager(null, achievements, WorldFixture.sprites,
                Throwable::printStackTrace, WorldFixture.sound));
        List<GameMap> maps = new ArrayList<>(manager.maps);
        assertTrue("stock map and the imported race map", maps.size() >= 2);
        for (GameMap map : maps) {
            // findMap must return this exact instance for the map's contentHash, so two listed
            // maps sharing a hash would fail here.
            assertSame(map, manager.findMap(map.contentHash));
        }
        for (FileHandle folder : Gdx.files.internal("maps/test").list()) {
            maps.add(WorldFixture.mapOf(folder.path()));
        }
        for (GameMap map : maps) {
            assertTrue(map.folderName, map.gameModes.length > 0);
            Headless.onGdxThread(() -> {
                map.load2(false, WorldFixture.sound, WorldFixture.sprites);
                return null;
            });
            // A random spawn point of exactly (25, 25) counts as the map having no spawn points,
            // so each loaded map must give a different point.
            assertFalse(map.folderName + " has spawn points", map.getRandomSpawnPoint().epsilonEquals(25, 25));
            for (GameMode mode : map.gameModes) {
                GameSession session = GameSessionFactory.create(manager, mode, TeamMode.ALLVSALL, 600, map);
                assertEquals(mode, session.getGameMode());
                if (mode == GameMode.RACE || mode == GameMode.ADVENTURE) {
                    // A WIN trigger is found as a ServerObjectSpawner among the loader's game
                    // objects whose serverObject has trigger type WIN.
                    assertTrue(map.folderName + " needs a WIN trigger for " + mode, map.mapLoader.gameObjects.stream()
                            .anyMatch(o -> o instanceof ServerObjectSpawner
                                    && ((ServerObjectSpawner) o).serverObject.triggerType
                                    == GameMapTriggerType.WIN));
                }
            }
            Headless.onGdxThread(() -> {
                // Each map is released on the libGDX thread before the next one in the list is
                // loaded.
                map.release();
                return null;
            });
        }
    }
}
