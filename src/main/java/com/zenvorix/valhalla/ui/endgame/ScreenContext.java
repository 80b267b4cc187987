/*
 * Gathers the dependencies the end-of-game screens need and builds the one that fits the current
 * game. The constructor only creates the RecordRanker, so initialize must run before
 * createPostGameScreen. createPostGameScreen reads gameProvider and hands every stored dependency,
 * plus the one shared ViewState, to the screen it builds. As a VolumeListener the context writes
 * each callback into that same ViewState, so screens built from it see the values the callbacks
 * leave.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.screen.levelend.LevelEndScreen;
import com.zenvorix.valhalla.screen.race.RaceFinishScreen;
import com.zenvorix.valhalla.screen.results.LevelClearedScreen;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.RecordRanker;
import com.zenvorix.valhalla.world.unit.SessionHolder;

// Holds the shared dependencies for the end-of-game screens and records listener callbacks in a ViewState.
public class ScreenContext implements VolumeListener {

    public SpriteLibrary textureManager;
    public SoundManager audio;
    public BackListener backListener;
    public MapManager mapManager;
    public AchievementManager achievementManager;
    public GameProvider gameProvider;
    public SkinHolder skinHolder;
    public UpnpPortMapper portMapper;
    public SessionSource sessionSource;
    public ScreenController screenManager;
    public StringCallback stringCallback;
    public GameServer gameServer;
    /**
     * A single instance, created with the context and passed to every screen built here, so writes
     * from the listener methods below reach those screens.
     */
    public ViewState state = new ViewState();
    public RecordRanker recordRanker;
    private SessionHolder sessionHolder;
    private static final String TAG = "g";

    public ScreenContext(MapManager mapManager) {
        // Every other field stays null until initialize is called.
        this.recordRanker = new RecordRanker(null, mapManager);
    }

    /**
     * Overwrites each dependency, so calling it again changes only screens built afterwards.
     * Screens already built keep the references they were given.
     */
    public final void initialize(SkinHolder skinHolder, SpriteLibrary textureManager, SessionHolder sessionHolder, SoundManager audio, BackListener backListener, SessionSource sessionSource, GameServer gameServer, ScreenController screenManager, AchievementManager achievementManager, GameProvider gameProvider, MapManager mapManager, UpnpPortMapper portMapper, StringCallback stringCallback) {
        this.gameServer = gameServer;
        this.gameProvider = gameProvider;
        this.skinHolder = skinHolder;
        this.textureManager = textureManager;
        this.audio = audio;
        this.backListener = backListener;
        this.sessionSource = sessionSource;
        this.screenManager = screenManager;
        this.achievementManager = achievementManager;
        this.mapManager = mapManager;
        this.portMapper = portMapper;
        this.stringCallback = stringCallback;
        this.sessionHolder = sessionHolder;
    }

    /**
     * Builds the results screen for the game's mode: race, zombie survival and adventure have
     * their own, the match modes share one.
     */
    public final PostGameScreen createPostGameScreen() {
        // Any mode not named in the cases below falls through to the default GameCompletedScreen.
        switch (gameProvider.getGame().getGameMode()) {
            case RACE:
                return new RaceFinishScreen(skinHolder, backListener, textureManager, audio, sessionSource, gameServer, state, recordRanker,
                        screenManager, achievementManager, mapManager, stringCallback, portMapper, gameProvider);
            case ZOMBIESURVIVAL:
                return new LevelEndScreen(skinHolder, backListener, textureManager, audio, sessionSource, gameServer, state, recordRanker,
                        screenManager, achievementManager, mapManager, stringCallback, portMapper, gameProvider);
            case ADVENTURE:
                return new LevelClearedScreen(skinHolder, backListener, textureManager, audio, sessionSource, gameServer, state, recordRanker,
                        screenManager, achievementManager, mapManager, stringCallback, portMapper, gameProvider);
            default:
                return new GameCompletedScreen(skinHolder, backListener, textureManager, audio, sessionSource, gameServer, state, recordRanker,
                        screenManager, achievementManager, mapManager, stringCallback, portMapper, gameProvider);
        }
    }

    @Override
    public final void previewSettings() {
        // Only sets the flag; nothing here clears it again.
        this.state.done = true;
    }

    @Override
    public final void setMusicVolume(float music) {
        // The value is stored as given, with no range check.
        this.state.progress = music;
    }

    @Override
    public final void resetSettings() {
        // Reset and apply both write stage, so the later call wins: reset followed by apply leaves
        // 3.
        this.state.stage = 2;
    }

    @Override
    public final void applySettings() {
        // Like resetSettings, this overwrites any earlier value of stage.
        this.state.stage = 3;
    }
}
