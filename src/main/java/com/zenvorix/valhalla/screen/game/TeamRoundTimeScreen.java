package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSessionFactory;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.setup.MatchSetupPanel;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

/**
 * The type Team round time screen.
 */
public class TeamRoundTimeScreen extends MatchSetupPanel {
	private static final String TAG = "g";
	/**
	 * Changes the session of an already running server instead of starting a new game, then goes
	 * back to returnScreen.
	 */
	private final Screen returnScreen;
	private final GameServer gameServer;


	/**
	 * Instantiates a new Team round time screen.
	 *
	 * @param skinHolder         the skin holder
	 * @param screenController   the screen controller
	 * @param spriteLibrary      the sprite library
	 * @param mapManager         the map manager
	 * @param soundManager       the sound manager
	 * @param achievementManager the achievement manager
	 * @param portMapper         the port mapper
	 * @param stringCallback     the string callback
	 * @param teamBased          the team based
	 * @param returnScreen       the return screen
	 * @param gameServer          the game server
	 */
	public TeamRoundTimeScreen(SkinHolder skinHolder, ScreenController screenController, SpriteLibrary spriteLibrary, MapManager mapManager, SoundManager soundManager, AchievementManager achievementManager, UpnpPortMapper portMapper, StringCallback stringCallback, boolean teamBased, Screen returnScreen, GameServer gameServer) {
		super(skinHolder, screenController, spriteLibrary, mapManager, soundManager, achievementManager, portMapper, stringCallback, teamBased);
		this.returnScreen = returnScreen;
		this.gameServer = gameServer;
	}

	@Override
	public final void loadAndStartGame() {

		Preferences prefs = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
		// The round time is stored in minutes, default 10, and passed on in seconds: 10 * 60 =
		// 600.
		int roundTimeMin = prefs.getInteger("key:roundtime", 10);


		final GameMap map = mapRepository.findMap(gameList.selected.mapName);

		final GameSession currentSession = gameServer.game.getGame();

		final GameMap currentMap = currentSession.getMapConfig();

		TeamMode selectedTeamMode = getTeamMode();
		GameMode selectedGameMode = gameList.getSelectedMode();

		// If the chosen team mode doesn't suit the game mode, the first mode it allows is used.
		if (!selectedGameMode.isTeamModeAllowed(selectedTeamMode)) {
			// Set to default teammode for gamemode
			selectedTeamMode = selectedGameMode.getPossibleTeamModes()[0];
		}

		// The new session is derived from the current one, which is passed as the last argument.
		final GameSession newSession = GameSessionFactory.createFrom(mapRepository,
				selectedGameMode,
				selectedTeamMode, roundTimeMin * 60, map, currentSession);

		Gdx.app.debug(TAG, "setting team mode: " + getTeamMode());

		// Map assets are loaded on the rendering thread
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {

				// A new map is loaded only when it is a different object from the current one. If
				// loading throws, the method returns early: the session is not replaced and the
				// old map is kept.
				if (map != currentMap) {
					try {
						map.load2(true, soundManager, assets);
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}
					// The old map is released only after the new one has loaded.
					currentMap.release();
				}
				gameServer.game.setGame(newSession);
				gameServer.worldManager.world.resetRequested = true;

			}
		});


		// This runs at once, before the posted map change, which happens on a later frame.
		onBack();


	}

	@Override
	public final void onBack() {
		screenManager.showScreen(returnScreen, false);
		// The screen is disposed right after switching back to returnScreen.
		dispose();
	}

}
