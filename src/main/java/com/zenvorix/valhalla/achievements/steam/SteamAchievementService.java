/*
 * Backs achievements, stats and leaderboards with Steamworks, receiving results asynchronously
 * through the callback interfaces it implements; they run on the thread AchievementManager starts
 * to pump Steam. The constructor requests the user's stats, and onUserStatsReceived then sets
 * ready, which gates submissions, unlocks and player IDs. A leaderboard submission queues a
 * PendingScore and asks Steam to find or create the board, and onLeaderboardFindResult uploads the
 * queued score. The upload, or a plain fetch, then triggers a download that
 * onLeaderboardScoresDownloaded decodes into entries before notifying the listener. The fetching
 * flag turns away new fetches while one of these chains is in flight.
 */
package com.zenvorix.valhalla.achievements.steam;

import com.badlogic.gdx.Gdx;
import com.codedisaster.steamworks.SteamAuth;
import com.codedisaster.steamworks.SteamFriends;
import com.codedisaster.steamworks.SteamFriendsCallback;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUser;
import com.codedisaster.steamworks.SteamUserCallback;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;
import com.codedisaster.steamworks.SteamUtils;
import com.codedisaster.steamworks.SteamUtilsCallback;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.api.AchievementService;
import com.zenvorix.valhalla.achievements.api.SortOrder;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An achievements wrapper for Steam. Wraps all of Steam's methods related to initializing, loading and storing of
 * achievements.
 *
 */
public class SteamAchievementService implements SteamFriendsCallback, SteamUserCallback, SteamUserStatsCallback,
        SteamUtilsCallback, AchievementService {
    /**
     * Log tag, used when logging messages
     */
    private static final String TAG = "g";

    /**
     * The achievement manager that this service belongs to.
     */
    private final AchievementManager manager;

    /**
     * User stats callback implementation
     */
    private final SteamUserStats userStats;

    /**
     * User callback functionality
     */
    private final SteamUser user;

    /**
     * Friends callback implementation
     */
    private final SteamFriends friends;

    /**
     * Utility access to steamworks.
     */
    private final SteamUtils utils;

    /**
     * Steam app id.
     */
    int appId;

    /**
     * Achievements enabled in the application.
     */
    Achievement[] achievements;

    /**
     * Number of enabled achievements
     */
    int achievementCount;

    /**
     * Indicates whether the service is ready for operation, i.e., whether Steam has been initialized and the calls to
     * retrieve achievements and stats have been processed
     */
    volatile boolean ready;

    /**
     * boolean for knowing whether we're busy with fetching hiscores
     */
    private volatile boolean fetching = false;

    /**
     * Leaderboard entries last downloaded from Steam
     */
    private final List<LeaderboardEntry> entries = new ArrayList<>();

    /**
     * Pending high scores waiting to be uploaded to the leaderboard
     */
    private final List<PendingScore> pendingScores;

    /**
     * Score listener
     */
    private ScoresListener listener;

    /**
     * Constructor to be used when initiating the stats and achievements.
     *
     * @param achievements the enabled achievements
     * @param manager      the manager
     */
    public SteamAchievementService(Achievement[] achievements, AchievementManager manager) {
        this.user = new SteamUser(this);
        this.utils = new SteamUtils(this);
        this.manager = manager;
        this.userStats = new SteamUserStats(this);
        // Stats callbacks compare this ID with the reported game ID and ignore events for other
        // apps.
        this.appId = utils.getAppID();
        this.achievements = achievements;
        // Fixed at 14 to match the array AchievementManager builds, because the stats callback
        // indexes the array up to this count.
        this.achievementCount = 14;
        try {
            if (userStats == null || user == null) {
                throw new AchievementException("Steam is not loaded...");
            }
            // ready starts as the request's return value and is set again by onUserStatsReceived
            // when Steam answers.
            this.ready = this.userStats.requestCurrentStats();
            Gdx.app.debug(TAG, "request stats ok: " + this.ready);
        } catch (AchievementException e) {
            e.printStackTrace();
        }

        this.pendingScores = new ArrayList<>();
        this.friends = new SteamFriends(this);
    }

    @Override
    public final void submitHighScore(String mapTag, String contentHash, int score, SortOrder sortOrder,
                                      GameMode gameMode, boolean multiPlayer,
                                      boolean submitToLeaderboard) throws AchievementException {
        // Throws until ready is set, so such a score is neither uploaded nor stored as a stat.
        if (!this.ready) {
            throw new AchievementException("Steam achievements haven't been initialized!");
        }
        // Create key
        String leaderboardKey = AchievementManager.buildLeaderboardKey(contentHash, gameMode, multiPlayer);
        Gdx.app.debug(TAG, "submit high score " + leaderboardKey);
        // The score goes to the leaderboard only when this flag is set; the stat below is written
        // either way.
        if (submitToLeaderboard) {
            Gdx.app.debug(TAG, "submit leaderboard");
            // Store score in leaderboard
            SteamUserStats.LeaderboardSortMethod sortMethod = SortOrder.DESCENDING == sortOrder ? SteamUserStats
                    .LeaderboardSortMethod.Descending : SteamUserStats.LeaderboardSortMethod.Ascending;

            // Locked because onLeaderboardFindResult drains the same list on the callback thread.
            synchronized (this.pendingScores) {
                String name = this.friends.getPersonaName();
                Gdx.app.debug(TAG, name);
                // The details carry the map tag first and the Steam persona name second.
                String[] store = new String[]{mapTag, name};

                // Pack the strings as char codes: first string, -1, second string, -9
                int[][] stringToIntArray = new int[store.length][];
                // For example, tag ab and name Jo become 97, 98, -1, 74, 111, -9;
                // onLeaderboardScoresDownloaded splits on -1 and stops at -9.
                int totalLength = 0;
                int c = 0;
                for (int i = 0; i < store.length; i++) {
                    String s = store[i];
                    int[] intArray = new int[s.length()];

                    char[] stringToCharArray = s.toCharArray();
                    for (int i1 = 0; i1 < stringToCharArray.length; i1++) {
                        // Each UTF-16 char is stored as its code, so a character outside the basic
                        // plane takes two ints.
                        intArray[i1] = stringToCharArray[i1];
                    }
                    stringToIntArray[c++] = intArray;
                    totalLength += intArray.length;
                }

                // The two extra slots hold the -1 separator and the -9 terminator, and the -1 is
                // written only after the first string.
                int numVals = totalLength + 2;
                int[] finalIntArray;

                if (numVals <= 0) {
                    finalIntArray = new int[0];
                } else {

                    int[] mergedRet = new int[numVals];
                    int mergedCur = 0;
                    for (int i = 0; i < stringToIntArray.length; i++) {
                        int[] nextArr = stringToIntArray[i];
                        for (int i1 = 0; i1 < nextArr.length; i1++) {
                            int nextVal = nextArr[i1];
                            mergedRet[mergedCur++] = nextVal;
                        }
                        if (i == 0) {
                            mergedRet[mergedCur++] = -1;
                        }
                    }
                    mergedRet[mergedCur++] = -9;
                    finalIntArray = mergedRet;
                }

                PlayerNameStore.getPlayerName(this.manager);
                // Queued before the find request so that the result callback finds it.
                this.pendingScores.add(new PendingScore(leaderboardKey, score, finalIntArray));
            }

            // Asynchronous: the handle arrives in onLeaderboardFindResult, which uploads the
            // queued score.
            this.userStats.findOrCreateLeaderboard(leaderboardKey, sortMethod,
                    SteamUserStats.LeaderboardDisplayType.Numeric);
            // Turns fetchLeaderboard away until the upload-and-download chain ends in
            // onLeaderboardScoresDownloaded.
            fetching = true;
        }
        Gdx.app.debug(TAG, "store score: " + leaderboardKey + " with score " + score);
        // The score is also written as a user stat under the same key, replacing the stored value,
        // and getScore reads it back. storeStats commits it, and onUserStatsStored logs the
        // outcome.
        userStats.setStatI(leaderboardKey, score);
        userStats.storeStats();
    }

    @Override
    public final String getPlayerName() {
        return friends.getPersonaName();
    }

    @Override
    public final void setPlayerName(String playerName) {
        friends.setPersonaName(playerName);
    }

    @Override
    public final void unlockAchievement(String achievement) throws AchievementException {
        if (!ready) {
            throw new AchievementException("steam is not initialized..");
        }
        // storeStats sends the change to Steam, and the result arrives in onUserStatsStored.
        this.userStats.setAchievement(achievement);
        this.userStats.storeStats();
    }

    /**
     * Required by the Steam callback interfaces; this and the empty handlers that follow ignore
     * their events.
     */
    @Override
    public void onAvatarImageLoaded(SteamID steamID, int i, int i1, int i2) {

    }

    @Override
    public void onFriendRichPresenceUpdate(SteamID steamID, int i) {

    }

    @Override
    public void onGameLobbyJoinRequested(SteamID steamID, SteamID steamID1) {

    }

    @Override
    public void onGameOverlayActivated(boolean b) {

    }

    @Override
    public void onGameRichPresenceJoinRequested(SteamID steamID, String s) {

    }

    @Override
    public void onGlobalStatsReceived(long l, SteamResult steamResult) {

    }

    @Override
    public void onMicroTxnAuthorization(int i, long l, boolean b) {

    }

    @Override
    public void onPersonaStateChange(SteamID steamID, SteamFriends.PersonaChange personaChange) {

    }

    @Override
    public void onSetPersonaNameResponse(boolean b, boolean b1, SteamResult steamResult) {

    }

    @Override
    public void onSteamShutdown() {

    }

    @Override
    public void onUserAchievementStored(long l, boolean b, String s, int i, int i1) {

    }

    @Override
    public void onUserStatsUnloaded(SteamID steamID) {

    }

    @Override
    public void onValidateAuthTicket(SteamID steamID, SteamAuth.AuthSessionResponse authSessionResponse, SteamID steamID1) {

    }

    @Override
    public void onUserStatsReceived(long gameId, SteamID steamIDUser, SteamResult result) {

        // Ignores stats for other app IDs, then sets ready from the result. A failure turns ready
        // off, which disables submissions, unlocks and player IDs.
        if (this.appId == gameId) {
            if (SteamResult.OK == result) {
                Gdx.app.debug(TAG, "Received stats and achievements from Steam\n");
                this.ready = true;
                // load achievements
                for (int i = 0; i < this.achievementCount; i++) {
                    // Unlock state is only logged; the achieved flag passed in as the default is
                    // not updated.
                    Achievement achievement = this.achievements[i];
                    boolean isAchieved = userStats.isAchieved(this.achievements[i].name, this.achievements[i]
                            .achieved);
                    Gdx.app.debug(TAG, "loaded achievement " + achievement.title + ": " + isAchieved);
                    Gdx.app.debug(TAG, achievement.description);
                }
                // Reads four fixed stat keys in the buildLeaderboardKey format, with -1 as the
                // default, and only logs them.
                int score = userStats.getStatI("score_1dbe82d7d6bfcabff168b840073f6b36_ADVENTURE", -1);
                Gdx.app.debug(TAG, "loaded stat calm town score: " + score);

                int multiscore = userStats.getStatI("score_1dbe82d7d6bfcabff168b840073f6b36_ADVENTURE_multi", -1);
                Gdx.app.debug(TAG, "loaded stat calm town score multi: " + multiscore);
                int jscore = userStats.getStatI("score_226996bceab3543a29a33fa621985a1d_ADVENTURE", -1);
                Gdx.app.debug(TAG, "loaded stat jessheim score multi: " + jscore);
                int jscoremulti = userStats.getStatI("score_226996bceab3543a29a33fa621985a1d_ADVENTURE_multi", -1);
                Gdx.app.debug(TAG, "loaded stat jessheim score multi: " + jscoremulti);
            } else {
                Gdx.app.debug(TAG, "RequestStats - failed: " + result);
                this.ready = false;
            }
        }

    }

    @Override
    public void onUserStatsStored(long gameId, SteamResult result) {
        // Only logs the outcome of storeStats; a failure is not retried.
        if (this.appId == gameId) {
            if (SteamResult.OK == result) {
                Gdx.app.debug(TAG, "Stored stats for Steam");
            } else {
                Gdx.app.debug(TAG, "StatsStored - failed " + result);
            }
        }
    }

    @Override
    public void onLeaderboardFindResult(SteamLeaderboardHandle steamLeaderboardHandle, boolean b) {
        Gdx.app.debug(TAG, "onLeaderboardFindResult() found: " + b + ", leaderboard: " + steamLeaderboardHandle
                .toString());
        // Records whether this result belonged to a queued submission rather than a plain fetch.
        boolean found = false;
        synchronized (this.pendingScores) {
            for (Iterator<PendingScore> iterator = pendingScores.iterator(); iterator.hasNext(); ) {
                PendingScore next = iterator.next();
                // Matched by leaderboard name, which equals the key built in submitHighScore.
                // Every queued score under that name is uploaded with KeepBest, once.
                if (this.userStats.getLeaderboardName(steamLeaderboardHandle).equals(next.leaderboardName)) {
                    this.userStats.uploadLeaderboardScore(steamLeaderboardHandle, SteamUserStats
                            .LeaderboardUploadScoreMethod.KeepBest, next.score, next.details);
                    iterator.remove();
                    found = true;
                }
            }
        }
        // With no match this was a fetch, so the top 20 global entries are downloaded if a
        // listener is set. fetching is cleared here while that download is still pending. After an
        // upload, fetching stays set until the download finishes.
        if (!found) {
            if (listener != null) {
                this.userStats.downloadLeaderboardEntries(steamLeaderboardHandle, SteamUserStats
                        .LeaderboardDataRequest.Global, 0, 20);
            }
            this.fetching = false;
        }
    }

    @Override
    public final String getPlayerId() throws AchievementException {
        if (!this.ready) {
            throw new AchievementException("steam not initialized");
        }
        // The signed-in user's account ID as a decimal string.
        return "" + this.user.getSteamID().getAccountID();
    }

    @Override
    public final synchronized void fetchLeaderboard(String mapHash, SortOrder sortOrder, GameMode gameMode,
                                                    boolean multiPlayer) {
        // Drops the call while a submission or fetch is still in flight; the caller is not told
        // and must fetch again later.
        if (this.fetching) {
            return;
        }
        String key = AchievementManager.buildLeaderboardKey(mapHash, gameMode, multiPlayer);
        this.fetching = true;
        Gdx.app.debug(TAG, "fetchleaderboard " + key);
        // findLeaderboard does not create the board, and its result comes to
        // onLeaderboardFindResult.
        this.userStats.findLeaderboard(key);
    }

    @Override
    public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle steamLeaderboardHandle, SteamLeaderboardEntriesHandle steamLeaderboardEntriesHandle, int downloadedCount) {
        // Old entries are dropped before decoding and each new entry is added on its own, so
        // readers may see a partly filled list until the listener is called.
        synchronized (entries) {
            entries.clear();
        }
        Gdx.app.debug(TAG, "onLeaderboardScoresDownloaded " + downloadedCount);
        // Each entry's details are read into a fresh 200-slot buffer pre-filled with -2.
        int detailsMax = 200;
        for (int i = 0; i < downloadedCount; i++) {
            int[] details = new int[detailsMax];
            for (int k = 0; k < detailsMax; k++) {
                details[k] = -2;
            }
            LeaderboardEntry entry = new LeaderboardEntry();
            this.userStats.getDownloadedLeaderboardEntry(steamLeaderboardEntriesHandle, i, entry, details);
            List<String> strings = new ArrayList<>();
            String temp = "";
            // Decodes the packing from submitHighScore: codes build a string, -1 closes the first
            // and -9 closes the last and stops. For example, 97, 98, -1, 74, 111, -9 yields ab and
            // Jo.
            for (int j = 0; j < detailsMax; j++) {
                int detail = details[j];
                if (detail == -1) {
                    strings.add(temp);
                    temp = "";
                } else if (detail == -9) {
                    strings.add(temp);
                    break;
                } else {
                    temp += (char) detail;
                }
            }
            for (String s : strings) {
                Gdx.app.debug(TAG, "stringdone: " + s);
            }
            entry.names = strings;
            // Copies the score and account ID into the public fields callers read.
            entry.score = entry.getScore();
            entry.playerId = "" + entry.getSteamIDUser().getAccountID();
            synchronized (entries) {
                entries.add(entry);
            }
        }
        if (listener != null) {
            listener.onScoresLoaded();
        }
        // Ends the fetch or submission chain, letting fetchLeaderboard run again.
        fetching = false;
    }

    @Override
    public final List<LeaderboardEntry> getLeaderboardEntries() {
        // Returns a copy, so callers can iterate without holding the lock or seeing later clears.
        return copyEntries();
    }

    private List<LeaderboardEntry> copyEntries() {
        List<LeaderboardEntry> result = new ArrayList<>();
        synchronized (this.entries) {
            result.addAll(this.entries);
        }
        return result;
    }

    @Override
    public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle steamLeaderboardHandle, int score, boolean scoreChanged, int globalRankNew, int globalRankPrevious) {
        Gdx.app.debug(TAG, "onLeaderboardScoreUploaded " + success + " score: " + score);
        // Downloads the top 20 global entries whether or not the upload succeeded, and even with
        // no listener set.
        this.userStats.downloadLeaderboardEntries(steamLeaderboardHandle, SteamUserStats.LeaderboardDataRequest
                .Global, 0, 20);
    }

    @Override
    public final void setListener(ScoresListener scoresListener) {
        this.listener = scoresListener;

    }

    @Override
    public final boolean isAvailable() {
        // Mirrors ready, so AchievementManager uses PlayerNameStore for names while it is false.
        return ready;
    }

    @Override
    public final long getScore(String key, GameMode gameMode, boolean multiPlayer) {
        // Reads the user stat written by submitHighScore, not the leaderboard, with -1 as the
        // default when it is absent.
        key = AchievementManager.buildLeaderboardKey(key, gameMode, multiPlayer);
        return this.userStats.getStatI(key, -1);
    }

    @Override
    public final boolean isLocal() {
        return false;
    }
}
