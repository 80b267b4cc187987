/*
 * Coordinates the screens of a running match. It builds the team selection, game, pause and
 * post-game screens around one session and switches between them as session and host events
 * arrive. The int state field holds TeamState values that record which screen should be up, and
 * each event checks it before calling setCurrentScreen. setCurrentScreen records currentScreen and
 * defers the switch to the render thread. startSession, or startWithHost for a local host, must
 * run before any callback, because they create gameScreen and inputManager and register this
 * object with the session.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.map.ErrorListener;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.network.client.ClientListener;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.Lifecycle;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.host.setup.hooks.ResultListener;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameListScreen;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;
import com.zenvorix.valhalla.setup.CoopSetupPanel;
import com.zenvorix.valhalla.ui.endgame.ScreenContext;
import com.zenvorix.valhalla.ui.endgame.PostGameScreen;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

public class GameScreenController implements Lifecycle, ShowGameListener, HostCallbacks, ResultListener, GameCallback, BackListener, ErrorListener, ClientListener {
	private static final String TAG = "f";
	/**
	 * The Game screen.
	 */
	private GameScreen gameScreen;
	/**
	 * The End game controller.
	 */
	public ScreenContext endGameController;

	/**
	 * The screen most recently chosen by setCurrentScreen. Status messages and connection dialogs
	 * go to it, and it is null until startSession runs.
	 */
	private StageScreen currentScreen;
	private InputManager inputManager;
	private GameHost gameHost;
	private SessionSource sessionSource;
	/**
	 * NO_TEAM selects the team selection screen, PLAYING the game screen and RESULTS the post-game
	 * screen.
	 */
	private int state;
	/**
	 * onBack compares this class with CoopSetupPanel and InternetGameScreen and falls back to
	 * GameListScreen for any other class.
	 */
	private Class screenClass;
	private ScreenController screenController;
	private SkinHolder skinHolder;
	private SoundManager soundManager;
	private SpriteLibrary spriteLibrary;
	private TeamSelectScreen teamSelectScreen;
	private AchievementManager achievementManager;
	private MapManager mapManager;
	private UpnpPortMapper portMapper;
	private StringCallback stringCallback;

	/**
	 * Instantiates a new Game screen controller.
	 *
	 * @param screenController   the screen controller
	 * @param skinHolder         the skin holder
	 * @param soundManager       the sound manager
	 * @param spriteLibrary      the sprite library
	 * @param screenClass        the screen class
	 * @param achievementManager the achievement manager
	 * @param mapManager         the map manager
	 * @param portMapper         the port mapper
	 * @param stringCallback     the string callback
	 */
	public GameScreenController(ScreenController screenController, SkinHolder skinHolder, SoundManager soundManager, SpriteLibrary spriteLibrary, Class screenClass, AchievementManager achievementManager, MapManager mapManager, UpnpPortMapper portMapper, StringCallback stringCallback) {
		this.screenClass = screenClass;
		this.screenController = screenController;
		this.skinHolder = skinHolder;
		this.soundManager = soundManager;
		this.spriteLibrary = spriteLibrary;

		// Created once and reused across sessions; startSession only swaps its listener.
		this.teamSelectScreen = new TeamSelectScreen(spriteLibrary, skinHolder, this);

		this.achievementManager = achievementManager;
		this.mapManager = mapManager;
		this.portMapper = portMapper;
		this.stringCallback = stringCallback;
		// Built here, but initialized for each session in startSession.
		endGameController = new ScreenContext(this.mapManager);
	}

	/**
	 * Start with host.
	 *
	 * @param host               the host
	 * @param achievementManager the achievement manager
	 */
	public final void startWithHost(GameHost host, AchievementManager achievementManager) {
		// gameHost must be set before startSession runs, so that startSession can point the
		// renderer at the host's server-side world.
		gameHost = host;

		startSession(gameHost, achievementManager, gameHost.gameServer);
	}

	/**
	 * Start session.
	 *
	 * @param sessionSource         the session source
	 * @param achievementManager the achievement manager
	 * @param gameServer         the game server
	 */
	public final void startSession(SessionSource sessionSource, AchievementManager achievementManager, GameServer gameServer) {

		this.sessionSource = sessionSource;

		endGameController.initialize(skinHolder, spriteLibrary, sessionSource.getSession().getWorldManager(), soundManager, this, sessionSource, gameServer, screenController, achievementManager, sessionSource.getSession().getGame(), mapManager, portMapper, stringCallback);

		GameRenderer renderer = new GameRenderer(sessionSource.getSession().getWorldManager(), spriteLibrary, sessionSource.getSession().getGame());


		// gameHost is set only by startWithHost. When it is set, the renderer's worldState is
		// replaced with the server's world manager.
		if (gameHost != null) {
			renderer.worldState = gameHost.gameServer.worldManager;
		}

		// The same InputManager drives the game screen and supplies the touch controls that the
		// pause screen's stick settings edit. Its input state is the one the command sampler reads.
		inputManager = new InputManager(sessionSource.getSession().getCommandSampler().inputSource, sessionSource.getSession().getWorldManager(), renderer, sessionSource.getSession().getRequests());
		// Team choices made on the selection screen go to the session.
		teamSelectScreen.listener = sessionSource.getSession();
		gameScreen = new GameScreen(sessionSource.getSession(), renderer, inputManager, skinHolder, soundManager, this, this);

		// From here on, session and world callbacks land in this object, so gameScreen and
		// inputManager must already exist.
		sessionSource.getSession().setClientListener(this);
		sessionSource.getSession().getWorldManager().setMap(this);
		sessionSource.getSession().getWorldManager().setState(this);

		// Every session starts on team selection, whatever the previous state was.
		state = TeamState.NO_TEAM;

		setCurrentScreen(teamSelectScreen);
	}


	@Override
	public final void draw() {
		// Drops back to team selection from any other state. When the state is already NO_TEAM,
		// nothing is switched, so repeated calls do nothing.
		if (state != TeamState.NO_TEAM) {
			Gdx.app.debug(TAG, "no team");
			state = TeamState.NO_TEAM;
			setCurrentScreen(teamSelectScreen);
		}
	}

	@Override
	public final void update() {
		// Only moves from NO_TEAM to PLAYING; from any other state, such as RESULTS, the current
		// screen stays up.
		if (state == TeamState.NO_TEAM) {
			Gdx.app.debug(TAG, "has team");
			state = TeamState.PLAYING;
			setCurrentScreen(gameScreen);

		}
	}

	private void setCurrentScreen(final StageScreen screen) {

		// currentScreen changes at once, but the actual switch is queued with postRunnable and
		// happens on the render thread later. Messages sent in between already go to the new
		// screen before it is shown.
		currentScreen = screen;

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {
				screenController.showScreen(screen, false);
			}
		});
	}

	/**
	 * Show status.
	 *
	 * @param status the status
	 */
	@Override
	public final void showStatus(String status) {
		// Needs startSession to have run, because currentScreen is null until then.
		currentScreen.setMessage(status);
	}

	@Override
	public final void onError(Throwable e) {
		e.printStackTrace();
	}

	@Override
	public final void onError(Exception e) {

	}

	@Override
	public final void onClosed() {
		currentScreen.setMessage(""); // reset message

	}

	@Override
	public final void onClosedByError() {
		// The dialog's OK button calls the current screen's screenCallback.
		currentScreen.showConnectionLostDialog();

	}

	@Override
	public final void onShutdown() {
		currentScreen.showConnectionClosedDialog();

	}

	@Override
	public final void showGame() {
		// gameServer stays null for a client that is not hosting, and the pause screen receives it
		// as it is.
		GameServer gameServer = null;
		if (gameHost != null) {
			gameServer = gameHost.gameServer;
		}

		// The pause screen gets currentScreen so it can return to whichever screen was up. It also
		// gets the input manager's touch controls, so the stick settings it edits apply to the
		// running game.
		PauseScreen pauseScreen = new PauseScreen(skinHolder, screenController,
				soundManager, spriteLibrary, inputManager.touchControls,
				currentScreen, this, gameServer, sessionSource, portMapper,
				sessionSource.getSession().getMapRepository(), achievementManager, stringCallback);
		screenController.showScreen(pauseScreen, false);
	}

	@Override
	public final void onBack() {

		// A local host is closed through the host, which owns the server; otherwise only the
		// client session is closed.
		if (gameHost != null) {
			gameHost.closeGame();
		} else {
			sessionSource.getSession().close();
		}


		// The menu screen to return to is built inside the posted runnable, so it is created on
		// the render thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {
				Screen teamSelectScreen;

				// Return to the menu screen this game was started from
				if (screenClass.equals(CoopSetupPanel.class)) {
					teamSelectScreen = new CoopSetupPanel(skinHolder, screenController, spriteLibrary, mapManager, soundManager, achievementManager, portMapper, stringCallback);
				} else {
					if (screenClass.equals(InternetGameScreen.class)) {
						teamSelectScreen = new InternetGameScreen(skinHolder, screenController, spriteLibrary, soundManager, stringCallback, achievementManager, mapManager, portMapper);

					} else {
						teamSelectScreen = new GameListScreen(skinHolder, screenController, spriteLibrary, soundManager, stringCallback, achievementManager, mapManager, portMapper);
					}
				}
				screenController.showScreen(teamSelectScreen, true);
			}
		});
	}

	@Override
	public final void onGameReady(GameSession game) {
		teamSelectScreen.onGameUpdated(game);
	}

	@Override
	public final void onPlayerJoined() {
		gameScreen.hud.labels.scoreboard.setVisible(true);
	}

	@Override
	public final void onPlayerLeft() {
		gameScreen.hideScoreboard();
		// Any state other than NO_TEAM and PLAYING, such as RESULTS, returns to the game screen.
		// Players still picking a team stay on team selection.
		if (state != TeamState.NO_TEAM && state != TeamState.PLAYING) {
			state = TeamState.PLAYING;
			setCurrentScreen(gameScreen);
		}
		gameScreen.messages.setShowMapInfo(soundManager);
	}

	@Override
	public final void onHostStarted() {
		// Moves to RESULTS only from a state other than NO_TEAM and RESULTS. Players still
		// choosing a team are not pulled into the results, and a repeat call does not build a
		// second post-game screen. The post-game screen is built in one posted runnable, and
		// setCurrentScreen then posts another, so the switch lands one step later still.
		if (state != TeamState.RESULTS && state != TeamState.NO_TEAM) {
			state = TeamState.RESULTS;

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public final void run() {
					PostGameScreen postGameScreen = endGameController.createPostGameScreen();
					setCurrentScreen(postGameScreen);
				}
			});
		}
	}

	@Override
	public final void onGameEnded() {
		gameScreen.messages.setHideMapInfo(soundManager);

		// Same rule as in onPlayerLeft: only a state other than NO_TEAM and PLAYING returns to the
		// game screen, with the scoreboard hidden first.
		if (state != TeamState.NO_TEAM && state != TeamState.PLAYING) {
			state = TeamState.PLAYING;
			gameScreen.hideScoreboard();
			setCurrentScreen(gameScreen);
		}
	}

	@Override
	public final void onHostStopped() {
		gameScreen.renderState.initialized = true;
		teamSelectScreen.onGameUpdated(sessionSource.getSession().getGame().getGame());
	}

	/**
	 * The results screen's menu opens the pause menu over it.
	 */
	@Override
	public final void showMenu() {
		showGame();
	}

	/**
	 * The results screen's Continue asks the server to play the game again.
	 */
	@Override
	public final void continueGame() {
		sessionSource.getSession().getRequests().requestRestartGame();
	}
}
