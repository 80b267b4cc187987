/*
 * A libGDX Game that builds shared resources in create: the font, the UI skin, the port mapper,
 * the sound manager with its fixed sound ids, volumes from preferences, coin sounds numbered from
 * 100 in sorted name order, and the sprite library. It then shows a loading screen and starts a
 * thread whose only job is to post the rest of the setup back to the render thread. That setup
 * builds the achievement service, the achievement manager and the map manager, then opens either
 * the main menu or the scenario named by runConfig. dispose releases the font, the skin, each
 * distinct sound and each music track, then removes all port mappings.
 */
package com.zenvorix.valhalla;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.zenvorix.valhalla.achievements.api.AchievementService;
import com.zenvorix.valhalla.achievements.local.LocalAchievements;
import com.zenvorix.valhalla.achievements.steam.AchievementConstants;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.map.ErrorListener;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.pool.PoolException;
import com.zenvorix.valhalla.scenario.adventure.BasicAdventureSetup;
import com.zenvorix.valhalla.scenario.finish.AdventureFinishSetup;
import com.zenvorix.valhalla.scenario.basic.BasicMapScenario;
import com.zenvorix.valhalla.scenario.lastman.LastManScenario;
import com.zenvorix.valhalla.scenario.networked.ScriptedRaceScenario;
import com.zenvorix.valhalla.scenario.race.RaceScenario;
import com.zenvorix.valhalla.screens.loader.ZombieMapLoader;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.menu.ErrorScreen;
import com.zenvorix.valhalla.menu.MainMenuScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.sound.SoundManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

public class ValhallaGame extends Game implements ErrorListener {
    /**
     * Log tag for the error-level "Hello" and "Goodbye" messages in create and dispose.
     */
    private static final String TAG = "c";
    private BitmapFont font;
    private Skin skin;
    private MapManager mapManager;
    private SoundManager soundManager;
    private AchievementManager achievementManager;
    private UpnpPortMapper portMapper;
    private String runConfig;
    /**
     * Assigned only inside the posted setup, and only on Android, so on other platforms
     * AchievementManager receives null.
     */
    private AchievementService achievementService;
    private AchievementConstants achievementConstants;
    /**
     * Forwarded unchanged to MapManager and MainMenuScreen; AndroidLauncher supplies a
     * MediaScanner here.
     */
    private StringCallback stringCallback;

    public ValhallaGame(StringCallback stringCallback) {
        this.stringCallback = stringCallback;
    }

    /**
     * With this constructor stringCallback stays null, and so does the hook handed to the map
     * manager and menu.
     */
    public ValhallaGame() {
        this.achievementConstants = new AchievementConstants();
    }

    /**
     * Starts the scenario that runConfig names (highload, lossyinput, quicklaunch, racefinish,
     * zombiefinish, adventure or adventurefinish) instead of the main menu; null opens the menu.
     */
    public ValhallaGame(String runConfig) {
        this();
        this.runConfig = runConfig;
    }

	@Override
	public void create () {
        // At LOG_ERROR libGDX prints only error() calls, such as the next line, and drops log and
        // debug output.
        Gdx.app.setLogLevel(Application.LOG_ERROR);
        Gdx.app.error(TAG, "Hello");
        this.font = new BitmapFont();
        this.font.setColor(Color.WHITE);
        this.skin = new Skin(Gdx.files.internal("skins/default/uiskin.json"));
        final SkinHolder skinHolder = new SkinHolder(skin);

        // Created before the sprite library can fail, so dispose can still call removeAllMappings
        // after an early return.
        portMapper = new UpnpPortMapper();
        this.soundManager = new SoundManager();
        // Fixed ids are shorts: gameplay effects use 1 to 66 and voice and menu sounds use 9000 to
        // 9014, which stays clear of the coin ids starting at 100 unless there are thousands of
        // coin files.
        soundManager.soundsById.put((short) 1, Gdx.audio.newSound(Gdx.files.internal("sound/fx/cg1lower.wav")));
        soundManager.soundsById.put((short) 2, Gdx.audio.newSound(Gdx.files.internal("sound/fx/shotgunlower.wav")));
        soundManager.soundsById.put((short) 3, Gdx.audio.newSound(Gdx.files.internal("sound/fx/flaunch.wav")));
        // the same explosion sound is used for two ids
        Sound explosionSound = Gdx.audio.newSound(Gdx.files.internal("sound/fx/explosion.wav"));
        soundManager.soundsById.put((short) 18, explosionSound);
        soundManager.soundsById.put((short) 42, explosionSound);
        soundManager.soundsById.put((short) 29, Gdx.audio.newSound(Gdx.files.internal("sound/fx/death.wav")));
        soundManager.soundsById.put((short) 19, Gdx.audio.newSound(Gdx.files.internal("sound/fx/bottle.wav")));
        soundManager.soundsById.put((short) 30, Gdx.audio.newSound(Gdx.files.internal("sound/fx/itempick.wav")));
        soundManager.soundsById.put((short) 31, Gdx.audio.newSound(Gdx.files.internal("sound/fx/dropweapon.wav")));
        soundManager.soundsById.put((short) 32, Gdx.audio.newSound(Gdx.files.internal("sound/fx/magical_1.wav")));
        soundManager.soundsById.put((short) 56, Gdx.audio.newSound(Gdx.files.internal("sound/fx/win.wav")));
        soundManager.soundsById.put((short) 57, Gdx.audio.newSound(Gdx.files.internal("sound/fx/completetask_0.mp3")));
        soundManager.soundsById.put((short) 58, Gdx.audio.newSound(Gdx.files.internal("sound/fx/magical_6.wav")));
        soundManager.soundsById.put((short) 59, Gdx.audio.newSound(Gdx.files.internal("sound/fx/maybejetpack2Hollow Wind.mp3")));
        soundManager.soundsById.put((short) 65, Gdx.audio.newSound(Gdx.files.internal("sound/fx/zombiedeath.wav")));
        soundManager.soundsById.put((short) 33, Gdx.audio.newSound(Gdx.files.internal("sound/fx/hotchili.wav")));
        soundManager.soundsById.put((short) 66, Gdx.audio.newSound(Gdx.files.internal("sound/fx/jump.wav")));
        soundManager.soundsById.put((short) 9000, Gdx.audio.newSound(Gdx.files.internal("sound/fx/okey.wav")));
        soundManager.soundsById.put((short) 9001, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/new_highscore.wav")));
        soundManager.soundsById.put((short) 9002, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/congratulations.wav")));
        soundManager.soundsById.put((short) 9003, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/ready.wav")));
        soundManager.soundsById.put((short) 9004, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/game_over.wav")));
        soundManager.soundsById.put((short) 9005, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/go.wav")));
        soundManager.soundsById.put((short) 9006, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/mission_failed.wav")));
        soundManager.soundsById.put((short) 9007, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/objective_achieved.wav")));
        soundManager.soundsById.put((short) 9008, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/round.wav")));
        soundManager.soundsById.put((short) 9009, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/set.wav")));
        soundManager.soundsById.put((short) 9010, Gdx.audio.newSound(Gdx.files.internal("sound/fx/voice/you_lose.wav")));
        soundManager.soundsById.put((short) 9011, Gdx.audio.newSound(Gdx.files.internal("sound/fx/qubodup-wobble1.wav")));
        soundManager.soundsById.put((short) 9012, Gdx.audio.newSound(Gdx.files.internal("sound/fx/click.wav")));
        soundManager.soundsById.put((short) 9013, Gdx.audio.newSound(Gdx.files.internal("sound/fx/menu/swish-1.wav")));
        soundManager.soundsById.put((short) 9014, Gdx.audio.newSound(Gdx.files.internal("sound/fx/menu/swish-2.wav")));
        // Music tracks are kept separately under int keys 1 and 2, and dispose releases each one.
        soundManager.musicByIndex.put(1, SoundManager.loadMusic("TremLoadingloopl.mp3"));
        soundManager.musicByIndex.put(2, SoundManager.loadMusic("gamesong1.mp3"));

        // get preferences and apply settings
        Preferences preferences = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        // A missing key, as on a first run, falls back to full volume (1.0) with in-game music on.
        final float soundFxVolume = preferences.getFloat("soundfx_volume", 1.0f);
        final float musicVolume = preferences.getFloat("music_volume", 1.0f);
        final boolean inGameMusicEnabled = preferences.getBoolean("ingamemusicenabled", true);

        this.soundManager.soundVolume = soundFxVolume;
        this.soundManager.musicVolume = musicVolume;
        this.soundManager.inGameMusicEnabled = inGameMusicEnabled;

        // load coin sounds

        final FileHandle coinFolder = Gdx.files.internal("sound/fx/coins/");
        List<String> coinSoundFiles = new ArrayList<String>();
        // Only names without their extension are kept, so a.wav and a.mp3 both give "a"; after
        // sorting the later put wins, leaving a mapped to 101 and id 100 unused.
        for (FileHandle coinFile : coinFolder.list()) {
            coinSoundFiles.add(coinFile.nameWithoutExtension());
        }

        // pre-fill the sound files to create stable IDs for them
        Collections.sort(coinSoundFiles);
        for (int i = 0; i < coinSoundFiles.size(); i++) {
            // The cast wraps past Short.MAX_VALUE, so an index above 32667 would give a negative
            // id.
            this.soundManager.soundIdsByName.put(coinSoundFiles.get(i), (short)(100 + i));
        }
        // actually load all the files
        for (FileHandle coinFile : coinFolder.list()) {
            // Runs only after every name is in soundIdsByName, so each file is loaded once its id
            // is already assigned.
            this.soundManager.loadSounds(coinFile);
        }

        final SpriteLibrary spriteLibrary;
        // If the sprite library throws PoolException, an error screen is shown and create returns.
        // No screen controller, achievements or map manager are built, but the font, skin, sounds
        // and port mapper that dispose uses already exist.
        try {
            spriteLibrary = new SpriteLibrary(this.soundManager);
        } catch (PoolException e) {
            e.printStackTrace();
            setScreen(new ErrorScreen(skinHolder));
            return;
        }

        final ScreenController screenController = new ScreenController(this, spriteLibrary, this.soundManager, skinHolder);
        // This loading screen stays up until the posted setup replaces it with the menu or a
        // scenario.
        screenController.showLoading("Please wait");

    // Captures the game for the anonymous classes below; it is passed to the MapManager
    // constructor.
    final ValhallaGame thisGame = ValhallaGame.this;

        // the remaining setup is posted back to the render thread
        new Thread() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Only the Android backend gets a LocalAchievements service; desktop and
                        // any other type leave it null.
                        if (Gdx.app.getType() == Application.ApplicationType.Android) {
                            achievementService = new LocalAchievements();
                        }
                        achievementManager = new AchievementManager(achievementService);
                        if (achievementService != null) {
                            AchievementService service = achievementService;
                            AchievementManager manager = achievementManager;
                        }
                        // The map manager unlocks achievements while it imports maps, so it is
                        // built once the achievement manager exists.
                        mapManager = new MapManager(stringCallback, achievementManager, spriteLibrary, thisGame, soundManager);
                        // The Android back key is delivered to the game as input instead of
                        // closing the activity.
                        Gdx.input.setCatchBackKey(true);
                        // Keys are compared case-sensitively. A null runConfig opens the menu,
                        // while an unknown value such as "menu" or "HighLoad" throws
                        // IllegalStateException inside the posted Runnable, on the render thread.
                        if (runConfig == null) {
                            MainMenuScreen mainMenu = new MainMenuScreen(skinHolder, screenController, spriteLibrary, mapManager, soundManager, achievementManager, portMapper, stringCallback);
                            screenController.showScreen(mainMenu, true);
                        } else if (runConfig.equals("highload")) {
                            // Each branch builds one setup object and calls initialize with the
                            // same seven collaborators in the same order. Keys do not match class
                            // names: highload starts BasicMapScenario, lossyinput starts
                            // ScriptedRaceScenario and quicklaunch starts LastManScenario.
                            BasicMapScenario highLoad = new BasicMapScenario();
                            highLoad.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("lossyinput")) {
                            ScriptedRaceScenario highLoad = new ScriptedRaceScenario();
                            highLoad.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("quicklaunch")) {
                            LastManScenario lastManScenario = new LastManScenario();
                            lastManScenario.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("racefinish")) {
                            RaceScenario lastManScenario = new RaceScenario();
                            lastManScenario.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("zombiefinish")) {
                            ZombieMapLoader zombieScenario = new ZombieMapLoader();
                            zombieScenario.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("adventure")) {
                            BasicAdventureSetup setup = new BasicAdventureSetup();
                            setup.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else if (runConfig.equals("adventurefinish")) {
                            AdventureFinishSetup setup = new AdventureFinishSetup();
                            setup.initialize(mapManager, achievementManager, portMapper, spriteLibrary, soundManager, screenController, skinHolder);
                        } else {
                            throw new IllegalStateException("undefined run config");
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Errors reported through this listener are only printed; the current screen and game state
     * stay as they are.
     */
    @Override
    public final void onError(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public void dispose() {
        // libGDX's Game.dispose hides the current screen before the shared resources below are
        // released.
        super.dispose();
        Gdx.app.error(TAG, "Goodbye");
        this.font.dispose();
        this.skin.dispose();
        // The explosion sound is shared by two ids, so each sound is disposed only once.
        Set<Sound> disposedSounds = new HashSet<Sound>();
        for (Sound sound : this.soundManager.soundsById.values()) {
            // add returns false for a Sound already seen, so ids 18 and 42, which share one
            // explosion Sound, lead to a single dispose call.
            if (disposedSounds.add(sound)) {
                sound.dispose();
            }
        }
        for (Music music : this.soundManager.musicByIndex.values()) {
            music.dispose();
        }
        // Both IOException and SAXException from removing mappings are only printed, so dispose
        // still returns normally.
        try {
            this.portMapper.removeAllMappings();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

}
