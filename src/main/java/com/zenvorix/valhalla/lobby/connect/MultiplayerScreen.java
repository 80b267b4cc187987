/*
 * Base screen for browsing and joining multiplayer games, laid out by buildUi in a 640×480
 * stretched view: a scrolling game list, a join button, and buttons to create a game, connect to a
 * typed address or search automatically. Typed addresses and list selections both lead to
 * GameConnector.connect, and its results come back through onConnected or onConnectionError. The
 * highlighted row's name in selectedGame decides which row is highlighted and, every frame in
 * render, whether the join button shows. Subclasses supply the screen class and the hosting flag,
 * and buildUi must run before show, render or resize, which use the stage it creates.
 */
package com.zenvorix.valhalla.lobby.connect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ErrorListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.client.join.ConnectCallback;
import com.zenvorix.valhalla.client.join.GameConnector;
import com.zenvorix.valhalla.client.join.GameFinder;
import com.zenvorix.valhalla.screen.game.GameScreenController;
import com.zenvorix.valhalla.menu.BaseScreen;
import com.zenvorix.valhalla.menu.MultiplayerMenuScreen;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameRow;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;
import com.zenvorix.valhalla.ui.serverlist.ServerSelectListener;
import com.zenvorix.valhalla.setup.MatchSetupPanel;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.graphics.ui.JetpackFlameImage;
import com.zenvorix.valhalla.graphics.ui.TextWindow;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.sound.SoundManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class MultiplayerScreen implements Screen, AddressListener, ServerSelectListener, BackListener, ConnectCallback, ErrorListener {

	private static final String logTag = "a";
	
	/**
	 * Name of the highlighted game row, or null when none is highlighted; joinGame passes it to
	 * connect as the address.
	 */
	protected String selectedGame = null;
	
	protected BackAwareStage stage;
	
	protected final ScreenController screenManager;
	protected final SkinHolder skinHolder;
	protected final GameConnector joinController;
	protected GameScreenController lobbyController;
	
	protected Table actionTable, gameListTable, infoTable;

	private JetpackFlameImage gameList; 
	
	protected final MapManager mapManager;
	private final StringCallback stringCallback;
	protected final SpriteLibrary spriteLibrary;
	protected final SoundManager soundManager;
	protected final AchievementManager achievementManager;
	protected final UpnpPortMapper portMapper;
	
	protected final TextureRegionDrawable blueDrawable;
	protected final TextureRegionDrawable greyDrawable;
	
	private TextButton joinButton;
	
	private final Pixmap bluePixmap, greyPixmap;

	private TextWindow errorDialog;

	protected MultiplayerScreen(SpriteLibrary spriteLibrary, ScreenController screenManager, SkinHolder skinHolder, SoundManager soundManager, StringCallback stringCallback, AchievementManager achievementManager, MapManager mapManager, UpnpPortMapper portMapper) {
		this.mapManager = mapManager;
		this.screenManager = screenManager;
		this.skinHolder = skinHolder;
		this.stringCallback = stringCallback;
		this.spriteLibrary = spriteLibrary;
		this.soundManager = soundManager;
		this.achievementManager = achievementManager;
		this.portMapper = portMapper;
		
		gameList = new JetpackFlameImage();
		// getScreenClass() is called here before any subclass constructor body has run, so a
		// subclass must return a value that does not depend on its own fields.
		lobbyController = new GameScreenController(screenManager, skinHolder, soundManager, spriteLibrary, getScreenClass(), achievementManager, mapManager, portMapper, stringCallback);
		joinController = new GameConnector(spriteLibrary, soundManager, stringCallback, achievementManager, screenManager, this);
		
		// Each colour is a 1×1 pixmap uploaded as a texture, which the drawable stretches over a
		// whole row or table background; this screen owns both and releases them in dispose.
		bluePixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
		bluePixmap.setColor(Color.BLUE);
		bluePixmap.fill();
		
		blueDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(bluePixmap)));
		
		greyPixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
		greyPixmap.setColor(0.15f, 0.15f, 0.15f, 1);
		greyPixmap.fill();
		
		greyDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(greyPixmap)));
	}
	
	protected void buildUi() {
		// All positions below are in the 640×480 virtual coordinates of the StretchViewport, which
		// scales them to the window size.
		stage = new BackAwareStage(new StretchViewport(640,480), this);
		
		gameListTable = new Table();
		gameListTable.setBackground(greyDrawable);

		ScrollPane scroll = new ScrollPane(gameListTable);
		// Horizontal scrolling is off and vertical scrolling on, so a long list scrolls up and
		// down inside the 450×425 pane.
		scroll.setScrollingDisabled(true, false);
		scroll.setHeight(425);
		scroll.setWidth(450);
		
		// At y=50 with height 425 the pane spans 50 to 475, which leaves the strip below it for
		// the Back button at y=5.
		scroll.setPosition(5, 50);

		gameListTable.align(Align.topLeft);
		
		joinButton = new TextButton("Join game", skinHolder.skin, "default");
		joinButton.setHeight(BaseScreen.buttonHeight);
		joinButton.setWidth(BaseScreen.buttonWidth);
		
		// Right-aligns the button: for a width w its left edge is at 630-w, so its right edge sits
		// 10 units from the right side of the view.
		joinButton.setPosition(640 - joinButton.getWidth()-10, 10);
		
		// Starts hidden and disabled; render recomputes both every frame from selectedGame.
		joinButton.setVisible(false);
		joinButton.setDisabled(true);
		
		joinButton.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				joinGame();
			}
			
		});
		
		TextButton backButton = new TextButton("Back", skinHolder.skin, "default");
		
		backButton.setHeight(BaseScreen.buttonHeight);
		backButton.setWidth(BaseScreen.buttonWidth);
		backButton.setPosition(5, 5);
		
		backButton.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				onBack();
			}
			
		});
		
		stage.addActor(backButton);
		
		stage.addActor(scroll);
		stage.addActor(joinButton);
		
		actionTable = new Table();
		
		actionTable.setHeight(360);
		actionTable.setWidth(320);
		
		// At x=320 with width 320 and y=120 with height 360, the table fills the area up to the
		// top-right corner at 640×480.
		actionTable.setPosition(320, 120);
		actionTable.align(Align.topRight);
		actionTable.pad(10);
		
		TextButton createButton = new TextButton("Create game", skinHolder.skin);
		createButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				createGame();
			}
		});
		
		TextButton ipButton = new TextButton("Direct connect", skinHolder.skin);
		ipButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				// The screen itself is the AddressListener, so pressing Connect in the dialog ends
				// up in connectTo.
				final IpEntryDialog ipEntry = new IpEntryDialog("Enter ip", skinHolder.skin, MultiplayerScreen.this);
				ipEntry.show(stage);
				
			}

		});
		
		TextButton autoButton = new TextButton("Auto connect", skinHolder.skin);

		autoButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				// The hosting flag and the concrete screen class are read on the UI thread before
				// the search thread starts; the flag sets both internetMode and the argument to
				// searchGames.
				final boolean hosting = isHosting();
				
				final Class screenClass = MultiplayerScreen.this.getClass();
				
				// Searching for games runs off the render thread
				Thread thread = new Thread() {
					@Override
					public final void run() {
						GameFinder finder = new GameFinder(spriteLibrary, soundManager, mapManager.stringCallback, achievementManager, screenManager, skinHolder, portMapper, mapManager, MultiplayerScreen.this, screenClass);
						finder.internetMode = hosting;
						finder.searchGames(hosting);
					}
				};
				
				thread.start();
			}
			
		});
		
		actionTable.add(createButton).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight).space(10).row();
		actionTable.add(ipButton).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight).space(10).row();
		actionTable.add(autoButton).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight).space(10).row();
		
		stage.addActor(actionTable);
	}

	@Override
	public final void onConnectionError(Exception e) {
		// The full stack trace is printed into a string so that its first line can be shown, which
		// is Throwable's toString: the class name, then ": " and the message if there is one.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		
		String sStackTrace = sw.toString(); // stack trace as a string
		
		String errorMessage = e.getLocalizedMessage();
		
		// The window is built and added to the stage only on the first error, then reused; later
		// errors change only its text and visibility.
		if (errorDialog == null) {
			errorDialog = new TextWindow("Unable to connect to server", skinHolder.skin);
			
			errorDialog.setSize(400, 300);
			
			stage.addActor(errorDialog);
			
			errorDialog.setPosition(320 - errorDialog.getWidth()/2, 100);
		}
		

		String[] details = sStackTrace.split("\n");
		
		String errorSummary = "";
		
		if (details.length > 0)
			errorSummary = details[0];
		
		// Breaks the line after each colon to fit the window, e.g. "java.net.ConnectException:
		// Connection refused" becomes "java.net.ConnectException:" and " Connection refused" on
		// two lines.
		errorSummary = errorSummary.replace(":", ":\n");
		
		errorDialog.setText(errorSummary);
		
		errorDialog.setVisible(true);
		
		e.printStackTrace();
		
		// The switch back to this screen is posted so that it runs on the render thread, whichever
		// thread reported the error.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {
				screenManager.showScreen(MultiplayerScreen.this, true);
			}
		});
	}
	
	@Override
	public final void onBack() {
		// The menu screen is shown and the connection closed before dispose() frees this screen's
		// stage and textures.
		MultiplayerMenuScreen menuScreen = new MultiplayerMenuScreen(spriteLibrary, skinHolder, screenManager, mapManager, soundManager, achievementManager, portMapper, stringCallback);
		screenManager.showScreen(menuScreen, true);
		joinController.disconnect();
		dispose();
	}

	@Override
	public final void onConnected() {
		// Runs on the render thread: startSession takes over with the connector, and only
		// afterwards are this screen's stage and textures freed.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {
				lobbyController.startSession(joinController, achievementManager, null);
				dispose();
			}
		});
		
	}
	
	@Override
	public final void onServerSelected(String name) {
		// Clicking the row that is already selected clears the selection, and any other name
		// replaces it.
		if (name.equals(selectedGame)) {
			selectedGame = null;
		} else {
			selectedGame = name;
		}
		
		// Set the background color
		for (Actor child : gameListTable.getChildren()) {
			if (child instanceof GameRow) {
				GameRow row = (GameRow)child;
				// Only the row whose name matches is painted blue; when selectedGame is null no
				// name equals it, so every row's background is cleared.
				if (row.gameName.equals(selectedGame)) {
					row.setBackground(blueDrawable);
				} else {
					row.setBackground((Drawable)null);
				}
			}
		}
	}
	
	@Override
	public final void connectTo(final String ip) {
		// lobbyController fills several listener slots of connect, and its endGameController fills
		// another; the hosting flag comes from the subclass.
		joinController.connect(ip, null, lobbyController, lobbyController, lobbyController.endGameController, lobbyController, isHosting());
	}
	
	protected final void joinGame() {
		// The selected row's name serves as the address; render enables the join button only while
		// it is non-null.
		String selectedAddress = selectedGame;
		
		joinController.connect(selectedAddress, null, lobbyController, lobbyController, lobbyController.endGameController, lobbyController, isHosting());
	}
	
	protected final void createGame() {
		// Internet mode depends on this screen's runtime type, not on isHosting().
		boolean internetMode = this instanceof InternetGameScreen;
		MatchSetupPanel panel= new MatchSetupPanel(skinHolder, screenManager, spriteLibrary, mapManager, soundManager, achievementManager, portMapper, stringCallback, internetMode);
			
		screenManager.showScreen(panel, true);
		dispose();
	}

	protected abstract Class getScreenClass();

	protected abstract boolean isHosting();

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(.2f, .2f, .2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(delta);
		stage.draw();
		
		// Visibility and enabled state are set again every frame from selectedGame, so a change in
		// selection shows up on the next frame.
		if (selectedGame != null) {
			joinButton.setVisible(true);
			joinButton.setDisabled(false);
		} else {
			joinButton.setVisible(false);
			joinButton.setDisabled(true);
		}
	}

	@Override
	public void show() {
		Gdx.app.debug(logTag, "show");
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
	}

	@Override
	public void pause() {
		Gdx.app.debug(logTag, "pause");
	}

	@Override
	public void resume() {
		Gdx.app.debug(logTag, "resume");
	}

	@Override
	public void hide() {
		Gdx.app.debug(logTag, "hide");
	}

	@Override
	public void dispose() {
		Gdx.app.debug(logTag, "dispose");
		
		// Each texture is freed together with the pixmap it was made from; stage is still null if
		// buildUi never ran, hence the check.
		blueDrawable.getRegion().getTexture().dispose();
		bluePixmap.dispose();
		greyDrawable.getRegion().getTexture().dispose();
		greyPixmap.dispose();
		
		if (stage != null) {
			stage.dispose();
		}
	}

}
