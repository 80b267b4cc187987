/*
 * Checks high scores through AchievementManager in two setups. In the first, the manager is built
 * while Gdx.app reports the desktop platform, which gives it a SteamAchievementService; the check
 * waits for its stats, submits an adventure score, and reads the score back along with its
 * leaderboard entry. In the second, the manager uses LocalAchievements backed by the
 * HIGHSCORE_PREFERENCES preferences. A third check covers the stored player name, which is cut to
 * fifteen characters.
 */
package com.zenvorix.valhalla.achievements;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.achievements.local.LocalAchievements;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.LeaderboardEntry;
import com.zenvorix.valhalla.achievements.steam.SteamAchievementService;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;
import com.zenvorix.valhalla.world.WorldFixture;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AchievementsTest {

    /** An AchievementManager built as on the desktop, where it finds the Steam client. */
    private static AchievementManager desktopManager() throws Exception {
        // Passing null leaves the choice of service to the manager; under asDesktop its platform
        // check sees Desktop, and the test below requires a SteamAchievementService.
        return Headless.asDesktop(() -> new AchievementManager(null));
    }

    @Test
    public void steamHighScoreIsReadBackAndListedWithItsPackedNames() throws Exception {
        GameMap map = WorldFixture.loadMap("maps/test/basicadventure");
        AchievementManager manager = desktopManager();
        assertTrue(manager.service instanceof SteamAchievementService);
        // Stats and the leaderboard arrive asynchronously, so each step polls for up to five
        // seconds before failing.
        Headless.await("stats received", 5000, manager::isAvailable);
        AtomicBoolean loaded = new AtomicBoolean();
        manager.setListener(() -> loaded.set(true));

        manager.submitHighScore(map, GameMode.ADVENTURE, 120, false, true);
        Headless.await("leaderboard downloaded", 5000, loaded::get);
        assertEquals(120, manager.getScore(map.contentHash, GameMode.ADVENTURE, false));

        List<LeaderboardEntry> entries = manager.service.getLeaderboardEntries();
        assertEquals(1, entries.size());
        assertEquals(120, entries.get(0).score);
        // A leaderboard entry's names hold the map name first, then the player name.
        assertEquals(Arrays.asList("basicadventure", manager.getPlayerName()), entries.get(0).names);
    }

    @Test
    public void localHighScoreIsReadBack() throws Exception {
        GameMap map = WorldFixture.loadMap("maps/test/basicrace");
        // The preferences are cleared first, so the -1 below means no score was ever stored for
        // that flag, not a leftover from an earlier run.
        Gdx.app.getPreferences("HIGHSCORE_PREFERENCES").clear();
        AchievementManager manager = new AchievementManager(new LocalAchievements());
        manager.submitHighScore(map, GameMode.RACE, 41000, true, true);
        assertEquals(41000, manager.getScore(map.contentHash, GameMode.RACE, true));
        // The boolean keeps separate scores: 41000 was submitted with true, so asking with false
        // answers -1, meaning no score.
        assertEquals(-1, manager.getScore(map.contentHash, GameMode.RACE, false));
    }

    @Test
    public void playerNameIsStoredCutToFifteenCharacters() {
        Headless.start();
        PlayerNameStore.setDefaultPlayerName("A rather long player name");
        assertEquals("A rather long p", PlayerNameStore.getDefaultPlayerName());
    }
}
