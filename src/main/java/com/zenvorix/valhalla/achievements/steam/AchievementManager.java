/*
 * Chooses and fronts the achievement backend. The caller's service is kept unless the app runs on
 * desktop; there the fourteen achievements are built and Steam is started, switching to the Steam
 * service on success or to the no-op service when init reports false. Most other methods delegate
 * to whichever service is current. unlock and submitHighScore lock on that service object, and
 * player names fall back to PlayerNameStore while the service is unavailable. buildLeaderboardKey
 * is the one key format shared by stats, local preferences and leaderboards.
 */
package com.zenvorix.valhalla.achievements.steam;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;
import com.zenvorix.valhalla.achievements.NullAchievements;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.api.AchievementService;
import com.zenvorix.valhalla.achievements.api.SortOrder;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

/**
 * Wrapper around GDX-Steamworks.
 */
public class AchievementManager {
    /**
     * Log tag
     */
    private static final String TAG = "c";

    /**
     * The achievements array.
     */
    public Achievement[] achievements;

    /**
     * The achievement service in use.
     */
    public AchievementService service;

    /**
     * Indicates whether the manager is currently submitting a high score.
     */
    private boolean submitting = false;

    /**
     * Constructor, initializes Steam if the platform is Desktop.
     */
    public AchievementManager(AchievementService service) {
        this.service = service;
        // Off desktop, achievements stays null and the service passed in is used unchanged.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Fourteen entries, one per AchievementType except SHARED_MAP. SteamAchievementService
            // reads exactly 14 of them, so this size must stay in step with its achievementCount.
            achievements = new Achievement[14];
            achievements[0] = new Achievement(AchievementType.CHANGE_NAME, "Customizer");
            achievements[1] = new Achievement(AchievementType.COMPLETE_1_RACE, "Aspiring Athlete");
            achievements[2] = new Achievement(AchievementType.COMPLETE_10_RACES, "Apprentice Runner");
            achievements[3] = new Achievement(AchievementType.COMPLETE_100_RACES, "Racing Elite");
            achievements[4] = new Achievement(AchievementType.WIN_DEATHATCH, "Deathmatch Champion");
            achievements[5] = new Achievement(AchievementType.WIN_LASTMANSTANDING, "Survivor");
            achievements[6] = new Achievement(AchievementType.WIN_RACE, "Gold Medalist");
            achievements[7] = new Achievement(AchievementType.WIN_10_MATCHES, "Young Blood");
            achievements[8] = new Achievement(AchievementType.WIN_100_MATCHES, "Chicken Dinner");
            achievements[9] = new Achievement(AchievementType.WIN_1000_MATCHES, "On par with Thor");
            achievements[10] = new Achievement(AchievementType.LOADED_MAP_FROM_OTHER, "Explorer");
            achievements[11] = new Achievement(AchievementType.HOSTED_MORE_THAN_1, "Friends");
            achievements[12] = new Achievement(AchievementType.HOSTED_TEN, "I'm Popular");
            achievements[13] = new Achievement(AchievementType.HOSTED_THIRTY, "Lose control");

            // Initialize steam api and statistics
            try {
                if (SteamAPI.init()) {
                    // The new service receives the array and this manager, and the service given
                    // to the constructor is dropped.
                    this.service = new SteamAchievementService(this.achievements, this);
                    // Steam delivers callbacks such as stats received and leaderboard results only
                    // when runCallbacks is called. This thread pumps it about ten times a second
                    // for the life of the process, so those handlers run on this thread rather
                    // than the game thread.
                    new Thread() {
                        @Override
                        public final void run() {
                            super.run();
                            while (true) {
                                SteamAPI.runCallbacks();
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                } else {
                    this.service = new NullAchievements();
                }
            } catch (SteamException e) {
                // On a Steam exception, the service passed in stays in use.
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlocks the specified achievement at Steam
     *
     * @param type the type of achievement
     * @throws AchievementException if something goes wrong with the unlocking of the achievement
     */
    public void unlock(AchievementType type) throws AchievementException {
        // Locks the service object, which submitHighScore also locks, so unlocks and score
        // submissions do not interleave.
        synchronized (this.service) {
            this.service.unlockAchievement(type.name());
        }
    }

    /**
     * Resets the internal boolean storing that the manager is in the process of submitting a highscore.
     */
    public void resetSubmitting() {
        this.submitting = false;
    }

    public final synchronized void submitHighScore(GameMap gameMap, GameMode gameMode, int score, boolean multiPlayer,
                                                  boolean submitToLocalLeaderboard) throws AchievementException {
        // Races rank the lowest score first; every other mode ranks the highest first.
        SortOrder sortOrder = GameMode.RACE == gameMode ? SortOrder.ASCENDING : SortOrder.DESCENDING;
        String mapHash = gameMap.contentHash;

        Gdx.app.debug(TAG, "submithighscore singleplayer " + multiPlayer + ": " + sortOrder);
        Gdx.app.debug(TAG, mapHash);

        synchronized (this.service) {
            // Set before the service call and cleared only through resetSubmitting.
            this.submitting = true;
            this.service.submitHighScore(gameMap.folderName, mapHash, score, sortOrder, gameMode, multiPlayer,
                    submitToLocalLeaderboard);
        }
    }

    public final long getScore(String gameMode, GameMode mode, boolean multiplayer) {
        // The first argument is forwarded as the map hash from which the service builds its lookup
        // key.
        return this.service.getScore(gameMode, mode, multiplayer);
    }

    public void setListener(ScoresListener scoresListener) {
        this.service.setListener(scoresListener);
    }

    public String getPlayerName() {
        // Falls back to the locally stored name when the backend is unavailable, for example the
        // no-op service or Steam before its stats request succeeds.
        if (!service.isAvailable()) {
            return PlayerNameStore.getDefaultPlayerName();
        } else {
            return this.service.getPlayerName();
        }
    }

    public void setPlayerName(String playerName) {
        // Same fallback as getPlayerName, so a name set while unavailable goes to local storage
        // rather than the backend.
        if (!service.isAvailable()) {
            PlayerNameStore.setDefaultPlayerName(playerName);
        } else {
            service.setPlayerName(playerName);
        }
    }

    public String getPlayerId() throws AchievementException {
        return this.service.getPlayerId();
    }

    public boolean isAvailable() {
        return this.service.isAvailable();
    }

    public final boolean isLocal() {
        return this.service.isLocal();
    }

    /**
     * Builds the leaderboard key from a map hash, gamemode and whether or not it's a single player game
     *
     * @param mapHash      the map hash
     * @param gameMode     the game mode
     * @param singlePlayer whether or not it's a single player game
     * @return the leaderboard key
     */
    public static String buildLeaderboardKey(String mapHash, GameMode gameMode, boolean singlePlayer) {
        // For example, hash abc, RACE and false give score_abc_RACE_multi; with true the suffix is
        // left off. Stats, Preferences and leaderboards all use this format, so changing it leaves
        // existing scores unreachable.
        String result = "score_" + mapHash + "_" + gameMode.name();
        if (!singlePlayer) {
            return result + "_multi";
        }
        return result;
    }
}
