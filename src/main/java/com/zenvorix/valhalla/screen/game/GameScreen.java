/*
 * Runs one match on screen. The constructor lays out the HUD actors on the inherited stage and
 * wires their buttons to the HUD helpers; render then does the per-frame work in a fixed order.
 * Each frame it paces itself to about 60 fps, rebuilds the tile-map renderers when
 * renderState.initialized is set, draws background and map layers, player names, then fighters
 * cloned from the session's sync buffer into pooled objects, moves the camera toward the followed
 * fighter and hands the open batch to the object and entity renderers. HUD labels refresh at most
 * every 250 ms, and the stage is drawn last.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.hud.GameHud;
import com.zenvorix.valhalla.hud.HudButtons;
import com.zenvorix.valhalla.hud.HudLabels;
import com.zenvorix.valhalla.hud.InfoPanel;
import com.zenvorix.valhalla.hud.KeyShortcuts;
import com.zenvorix.valhalla.hud.ShapeDrawer;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.render.ObjectRenderer;
import com.zenvorix.valhalla.render.ObjectSprite;
import com.zenvorix.valhalla.render.RenderException;
import com.zenvorix.valhalla.ui.scoreboard.Scoreboard;
import com.zenvorix.valhalla.ui.scoreboard.ZombieCell;
import com.zenvorix.valhalla.sprites.FighterSprites;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.ZombieSurvivalGame;
import com.zenvorix.valhalla.game.gameround.LastManStandingRound;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.gameround.ZombieSurvivalGameRound;
import com.zenvorix.valhalla.input.aim.AimCalculator;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.core.InputMultiplexer;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.input.desktop.DesktopInputHandler;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.world.client.RecordRanker;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Player2.PlayerState;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.List;

/**
 * Fields are shared across the constructor, render and dispose: the three textures and the cursor
 * are created here or in show and freed in dispose, and the three pools are filled and drained by
 * render every frame.
 */
public class GameScreen extends StageScreen {
	InfoPanel messages;
	GameHud hud;
	GameRenderer renderState;
	private static final String TAG = "d";
	private final SkinHolder skinHolder;
	private final SoundManager audio;
	private ShowGameListener controller;
	private Label waitLabel;
	private GameClient client;
	private InputManager inputProcessor;
	private final InputMultiplexer inputMultiplexer;
	/**
	 * The pool types do not follow the field names. This one makes WeaponObject, projectilePool
	 * makes Creature and objectPool makes Player2. render passes all three to freeFighter and
	 * cloneItemsInto, so a fighter and its parts go back to and come out of the same set of pools.
	 */
	private ObjectPool<WeaponObject> fighterPool;
	private ObjectPool<Creature> projectilePool;
	private FighterPool objectPool;
	private Cursor cursor;
	private Texture weaponIconTexture;
	private Texture dropPromptTexture;
	private Texture leaderboardsTexture;
	/**
	 * Stays 0 until the first render, so that frame's elapsed time is huge and its sleep is
	 * clamped to 0.
	 */
	private long frameStartMillis;

	/**
	 * Each actor is built and positioned against a 640 by 480 layout. The stage is added to the
	 * multiplexer before inputProcessor, at the very end, after every HUD actor exists.
	 */
	public GameScreen(GameClient client, GameRenderer renderState,
			InputManager inputProcessor, SkinHolder skinHolder,
			SoundManager audio, ShowGameListener controller,
			BackListener backActionHandler) {
		super(skinHolder, backActionHandler);
		// Only the panel is created here. Its two labels are assigned in the block further down,
		// and render's blink step reads primaryLabel, so that block must run before the first
		// frame.
		messages = new InfoPanel(client, skinHolder);
		this.client = client;
		this.renderState = renderState;
		this.inputProcessor = inputProcessor;
		this.skinHolder = skinHolder;
		this.audio = audio;
		this.inputMultiplexer = new InputMultiplexer();

		hud = new GameHud(controller, client.getWorldManager(),
				client.getWorldManager(), client, inputProcessor,
				renderState.assets, skinHolder,
				inputProcessor.touchControls, renderState, client.getGame());
		this.controller = controller;
		// Each anonymous subclass only supplies newObject. The pools get their ownerThread set
		// later, on the render thread, not here.
		fighterPool = new ObjectPool<WeaponObject>(WeaponObject.class) {
			@Override
			public final WeaponObject newObject() {
				return new WeaponObject();
			}
		};
		projectilePool = new ObjectPool<Creature>(Creature.class) {
			@Override
			public final Creature newObject() {
				return new Creature();
			}
		};

		objectPool = new FighterPool() {
			@Override
			public final Player2 newObject() {
				return new Player2();
			}
		};

		{
			final InfoPanel infoPanel = messages;
			final Stage stage = this.stage;
			// blinking "Get Ready!" label, centered horizontally
			{
				infoPanel.primaryLabel = new Label("Get Ready!",
						infoPanel.skinHolder.skin);
				// The first x of 640 / 3.5 is replaced a few lines down; only the y of 300
				// survives. The text width is measured with the layout at scale 1, then multiplied
				// by the font scale of 4. For example, an unscaled width of 60 becomes 240, and x
				// = 320 - 120 = 200 centers the label on the 640-wide layout.
				infoPanel.primaryLabel.setPosition(640 / 3.5f, 300);
				infoPanel.primaryLabel.setColor(Color.RED);
				infoPanel.primaryLabel.setFontScale(4f);
				infoPanel.layout.setText(infoPanel.primaryLabel.getStyle().font,
						infoPanel.primaryLabel.getText());
				final float textWidthScaled = infoPanel.layout.width
						* infoPanel.primaryLabel.getFontScaleX();
				infoPanel.primaryLabel.setPosition(320 - textWidthScaled / 2,
						infoPanel.primaryLabel.getY());
				// Starts hidden. render flips its color between red and white every 250 ms whether
				// or not it is shown.
				infoPanel.primaryLabel.setVisible(false);
				stage.addActor(infoPanel.primaryLabel);
			}
			{
				infoPanel.secondaryLabel = new Label("",
						infoPanel.skinHolder.skin);
				// Sits at the primary label's final, centered x and 50 units below it, at half its
				// font scale.
				infoPanel.secondaryLabel.setPosition(
						infoPanel.primaryLabel.getX(),
						infoPanel.primaryLabel.getY() - 50);
				infoPanel.secondaryLabel.setColor(Color.WHITE);
				infoPanel.secondaryLabel.setFontScale(2f);
				infoPanel.secondaryLabel.setVisible(false);
				stage.addActor(infoPanel.secondaryLabel);
			}

		}
		// One listener shared by listButton; a click asks the controller to show the game.
		final ClickListener controllerClick = new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				controller.showGame();
			}
		};

		{
			final GameHud gameHud = hud;
			// The HUD gets the screen's own stage, so its actors and this screen's actors live in
			// one stage. dispose later frees that stage through gameHud.
			gameHud.stage = this.stage;
			{
				final HudButtons buttons = gameHud.buttons;

				final Table dropWeaponButtonTable = new Table();

				// A 640-wide table anchored top-left at (175, 477) stacks the weapon toggle above
				// the drop prompt, one per row.
				dropWeaponButtonTable.setWidth(640);
				dropWeaponButtonTable.align(Align.topLeft);
				dropWeaponButtonTable.setPosition(175, 477);
				{
					{
						buttons.background = new TextureRegionDrawable(
								new TextureRegion(
										weaponIconTexture = new Texture(Gdx.files
												.internal("icons/weaponicon.png"))));
						buttons.toggleButton = new ImageButton(
								buttons.background);
						buttons.toggleButton.setBackground(buttons.background);
						// A tint with alpha 0 makes the button draw nothing while it keeps its 60
						// by 60 slot in the table. render still sets it visible or hidden each
						// refresh, depending on whether the focused fighter holds a weapon.
						buttons.toggleButton.setColor(0, 0, 0, 0);
						// Only non-desktop builds attach the switch-weapon click. On desktop the
						// button has no listener from this code.
						if (Gdx.app.getType() != ApplicationType.Desktop) {
							buttons.toggleButton
									.addListener(new ClickListener() {
										@Override
										public void clicked(InputEvent event,
												float x, float y) {
											buttons.switchWeapon();
										}

									});
						}
						{
							buttons.toggleButton.align(Align.topLeft);
							dropWeaponButtonTable.add(buttons.toggleButton)
									.size(60, 60).align(Align.left);
							dropWeaponButtonTable.row();

						}
					}
					{
						final TextureRegionDrawable dropPrompt = new TextureRegionDrawable(
								new TextureRegion(
										dropPromptTexture = new Texture(
												Gdx.files
														.internal("uigraphics/dropprompt.png"))));
						// The drop prompt starts hidden. A click calls dropWeapon on the same
						// HudButtons that owns the toggle.
						buttons.confirmButton = new ImageButton(dropPrompt);
						buttons.confirmButton
								.addListener(new ClickListener() {
									@Override
									public void clicked(InputEvent event,
											float x, float y) {
										buttons.dropWeapon();
									}

								});
						{
							buttons.confirmButton.align(Align.topLeft);
							buttons.confirmButton.setVisible(false);
							dropWeaponButtonTable
									.add(buttons.confirmButton);
							dropWeaponButtonTable.row();

						}
					}

					{
						{
							stage.addActor(dropWeaponButtonTable);
						}
					}
				}
				// Five regions are fetched once here by short id and reused every frame in render.
				// fadeRegion and hideRegion draw the vehicle bar, pressedRegion and idleRegion
				// draw the second bar, and showRegion is the backdrop behind the weapon icon.
				buttons.fadeRegion = buttons.spriteLibrary.regions.get((short) 24);
				buttons.hideRegion = buttons.spriteLibrary.regions.get((short) 26);
				buttons.showRegion = buttons.spriteLibrary.regions.get((short) 27);
				buttons.pressedRegion = buttons.spriteLibrary.regions.get((short) 23);
				buttons.idleRegion = buttons.spriteLibrary.regions.get((short) 25);

			}

			{
				final KeyShortcuts keyShortcuts = gameHud.keyShortcuts;

				{

					final TextureRegionDrawable leaderboardsIcon = new TextureRegionDrawable(
							new TextureRegion(
									leaderboardsTexture = new Texture(
											Gdx.files
													.internal("icons/leaderboardsComplex.png"))));
					// The leaderboards texture is kept in a field for dispose. A click calls
					// showLeaderboards.
					keyShortcuts.upButton = new ImageButton(leaderboardsIcon);
					keyShortcuts.upButton
							.addListener(new ClickListener() {
								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									keyShortcuts.showLeaderboards();
								}

							});
				}
				final Table topRightButtonTable = new Table();
				topRightButtonTable.setWidth(640);
				topRightButtonTable.align(Align.topRight);
				// A 640-wide table placed at y 480 with align topRight and 5 units of padding, so
				// its cells sit in the top-right corner.
				topRightButtonTable.setPosition(0, 480);
				topRightButtonTable.pad(5);

				{
					keyShortcuts.listButton = new ImageButton(
							new TextureRegionDrawable(
									keyShortcuts.spriteLibrary.regions
											.get((short) 64)));
					keyShortcuts.listButton.align(Align.topRight);
					keyShortcuts.listButton
							.addListener(controllerClick);
					// The listener is attached on every platform, but only non-desktop builds add
					// the list and leaderboards buttons to the table. On desktop the table only
					// receives row calls and shows nothing.
					if (Gdx.app.getType() != ApplicationType.Desktop) {
						{
							topRightButtonTable
									.add(keyShortcuts.listButton);
							topRightButtonTable.row();
							topRightButtonTable
									.add(keyShortcuts.upButton);
							topRightButtonTable.row();
						}
					}
					topRightButtonTable.row();
				}
				stage.addActor(topRightButtonTable);
			}
			// HUD labels and scoreboard
			{

				final HudLabels labels = gameHud.labels;
				final SkinHolder hudSkinHolder = gameHud.skinHolder;
				final SpriteLibrary spriteLibrary = gameHud.spriteLibrary;
				final GameClient hudClient = gameHud.client;
				final ShowGameListener hudController = gameHud.controller;

				{
					{
						// Title at (250, 455) and score 30 units lower at x 310. Both start
						// hidden, and render decides their visibility by game mode.
						labels.titleLabel = new Label("", hudSkinHolder.skin);
						labels.titleLabel.setFontScale(1.5f);
						stage.addActor(labels.titleLabel);
						labels.titleLabel.setPosition(250, 455);
						labels.titleLabel.setVisible(false);
					}
					{
						labels.scoreLabel = new Label("", hudSkinHolder.skin);
						labels.scoreLabel.setFontScale(1.5f);
						stage.addActor(labels.scoreLabel);
						labels.scoreLabel.setPosition(310,
								labels.titleLabel.getY() - 30);
						labels.scoreLabel.setVisible(false);
						labels.scoreLabel.setColor(Color.SCARLET);
					}

					{
						labels.zombieCell = new ZombieCell(spriteLibrary,
								hudSkinHolder.skin);
						// Placed 200 units right of the title for now. render moves it next to the
						// title's measured text width in zombie survival.
						labels.zombieCell.setPosition(
								labels.titleLabel.getX() + 200,
								labels.titleLabel.getY());
						labels.zombieCell.setVisible(false);
						stage.addActor(labels.zombieCell);
					}
					{
						// healthLabel carries the fixed caption "Wave:" and ammoLabel the number
						// beside it, starting at "1". render later writes the round's wave plus
						// one into ammoLabel.
						labels.healthLabel = new Label("Wave:",
								hudSkinHolder.skin);
						labels.healthLabel.setColor(Color.PURPLE);
						labels.ammoLabel = new Label("1", hudSkinHolder.skin);
						labels.ammoLabel.setColor(Color.PURPLE);
						labels.healthLabel.setPosition(
								labels.zombieCell.getX(),
								labels.zombieCell.getY() - 50);
						labels.ammoLabel.setPosition(
								labels.healthLabel.getX() + 20,
								labels.healthLabel.getY());

						labels.healthLabel.setVisible(false);
						labels.ammoLabel.setVisible(false);
						stage.addActor(labels.healthLabel);
						stage.addActor(labels.ammoLabel);
					}

					{
						// levelLabel shares the title's position (250, 455). render shows the
						// title only in RACE and ZOMBIESURVIVAL and levelLabel only in ADVENTURE,
						// so they never appear together.
						labels.levelLabel = new Label("", hudSkinHolder.skin);
						labels.levelLabel.setPosition(250, 455);
						stage.addActor(labels.levelLabel);
						labels.timeLabel = new Label("", hudSkinHolder.skin);
						labels.timeLabel.setPosition(
								labels.levelLabel.getX() + 10,
								labels.levelLabel.getY());
						stage.addActor(labels.timeLabel);
					}
					{
						// The scoreboard fills the stage, starts hidden and is refreshed every 250
						// ms by render. hideScoreboard hides it again.
						labels.scoreboard = new Scoreboard("Score",
								hudSkinHolder.skin, labels.localPlayer, hudClient,
								hudController, hudClient.getRequests());
						labels.scoreboard.setMovable(true);
						labels.scoreboard.padTop(20f);
						labels.scoreboard.align(Align.top);
						stage.addActor(labels.scoreboard);

						labels.scoreboard.setResizable(false);
						labels.scoreboard.setFillParent(true);
						labels.scoreboard.setVisible(false);
					}
				}
			}

		}

		// Added in this order, so the multiplexer holds the stage first and the game's input
		// manager second.
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(inputProcessor);
	}

	/**
	 * Only hides the scoreboard; it keeps its data and is refreshed in the background by render.
	 */
	public final void hideScoreboard() {
		hud.labels.scoreboard.setVisible(false);
	}

	@Override
	public void show() {
		// The cursor is built once and reused on later showings. The pixmap can be disposed right
		// after newCursor because the cursor does not need it afterward. The hotspot (0, 0) is the
		// image's top-left pixel.
		if (cursor == null) {
			Pixmap pm = new Pixmap(
					Gdx.files.internal("sprites/cursor/cursorfight.png"));
			cursor = Gdx.graphics.newCursor(pm, 0, 0);
			pm.dispose();
		}
		Gdx.graphics.setCursor(cursor);
		// Replaced on every showing, so whichever screen was active before no longer receives
		// input.
		Gdx.input.setInputProcessor(inputMultiplexer);
		// A key released on another screen never reached this one, so each showing starts with
		// no key held.
		final InputState held = inputProcessor.state;
		held.moveLeft = held.moveRight = held.moveUp = held.moveDown = held.jump = held.fire = held.action = false;

		// The preference defaults to true when unset. When it is off, music is paused. When it is
		// on, the map's track plays only if a game exists, so a missing game just leaves music
		// unchanged.
		if (!Gdx.app.getPreferences("DEFAULT_PREFERENCES").getBoolean(
				"ingamemusicenabled", true)) {
			audio.pauseMusic();
		} else {
			if (client.getGame().getGame() != null) {
				audio.playMusic(client.getGame().getGame().getMapConfig().music);
			}
		}
		// Played on every showing, whatever the music setting.
		audio.playSound((short) 32);
	}

	@Override
	public void render(float delta) {
		// for update rate limiting to run on a pc or lowend mobile: the rest of a 60 fps frame is
		// slept, after the work done since the last sleep ended
		try {
			// The cast truncates. If 5 ms passed since the last timestamp, the sleep is (long)
			// 11.67 = 11 ms. If 20 ms passed, max clamps it to 0. An interrupt is printed and the
			// frame continues.
			Thread.sleep(Math.max(0L, (long) (16.666666f - TimeUtils.timeSinceMillis(frameStartMillis))));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The timestamp is taken after sleeping, so the next frame measures only the work done
		// from here on.
		frameStartMillis = TimeUtils.millis();

		Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		try {
			// Set every frame to the current thread before any pool is used further down.
			Thread owner = Thread.currentThread();
			this.objectPool.ownerThread = owner;
			this.projectilePool.ownerThread = owner;
			this.fighterPool.ownerThread = owner;
			final GameRenderer renderState = this.renderState;
			FighterPool objectPool = this.objectPool;
			ObjectPool<Creature> projectilePool = this.projectilePool;
			ObjectPool<WeaponObject> fighterPool = this.fighterPool;

			// A RenderException skips the rest of the world and HUD pass. The catch at the end
			// shows a wait label, and the info-panel blink, aim update and stage draw still run.
			if (renderState.game.getGame().getMapConfig() == null) {
				throw new RenderException("game map is not set on client game");
			}
			if (renderState.game.getGame().getMapConfig().map == null) {
				throw new RenderException("gamemap.map is null");
			}
			// The flag is cleared first, so the rebuild below runs once per setting. Any exception
			// in it leaves the flag cleared and the renderers half built.
			if (renderState.initialized) {
				renderState.initialized = false;
				Thread go = Thread.currentThread();
				renderState.effectPool.ownerThread = go;
				renderState.animatedObjectPool.ownerThread = go;
				renderState.pickupPool.ownerThread = go;
				renderState.labelPool.ownerThread = go;
				renderState.snapshotPool.ownerThread = go;
				renderState.serverObjectPool.ownerThread = go;
				renderState.particlePool.ownerThread = go;

				// The old renderers are freed before they are replaced, since each rebuild creates
				// new ones.
				if (renderState.mapRenderer != null)
					renderState.mapRenderer.dispose();
				if (renderState.minimapRenderer != null)
					renderState.minimapRenderer.dispose();
				// The configured map's tile sets, properties and layers are copied into a fresh
				// TiledMap. Removing the background layers from this copy leaves the configured
				// map's own layer list as it was.
				TiledMap tiledMap = new TiledMap();
				for (TiledMapTileSet tileSet : renderState.game.getGame()
						.getMapConfig().map.getTileSets()) {
					tiledMap.getTileSets().addTileSet(tileSet);
				}
				tiledMap.getProperties().putAll(
						renderState.game.getGame().getMapConfig().map.getProperties());
				for (MapLayer tiledLayer : renderState.game.getGame()
						.getMapConfig().map.getLayers()) {
					tiledMap.getLayers().add(tiledLayer);
				}
				// With a unit scale of 1/16, every 16 pixels of tile art span one world unit, so
				// world positions are measured in tiles.
				renderState.mapRenderer = new OrthogonalTiledMapRenderer(
						tiledMap, 1 / 16f);

				if (renderState.shapeRenderer != null) {
					renderState.shapeRenderer.dispose();
				}

				// Either named layer may be missing. Any that exist are taken out of the main map
				// here and given to the second renderer below.
				MapLayer laybg = renderState.mapRenderer.getMap()
						.getLayers().get("background01");
				MapLayer laybg2 = renderState.mapRenderer.getMap()
						.getLayers().get("background02");
				if (laybg != null)
					renderState.mapRenderer.getMap().getLayers()
							.remove(laybg);
				if (laybg2 != null) {
					renderState.mapRenderer.getMap().getLayers()
							.remove(laybg2);
				}

				// Renders once with whatever view it has, before its batch becomes
				// renderState.batch and the shape renderer copies that batch's projection matrix.
				renderState.mapRenderer.render();
				renderState.shapeRenderer = new ShapeRenderer();
				renderState.batch = renderState.mapRenderer.getBatch();
				renderState.shapeRenderer.setProjectionMatrix(renderState.batch
						.getProjectionMatrix());
				// the background layers get a renderer of their own
				tiledMap = new TiledMap();
				for (TiledMapTileSet tileSet : renderState.mapRenderer
						.getMap().getTileSets()) {
					tiledMap.getTileSets().addTileSet(tileSet);
				}
				tiledMap.getProperties().putAll(
						renderState.mapRenderer.getMap().getProperties());
				if (laybg != null)
					tiledMap.getLayers().add(laybg);
				if (laybg2 != null)
					tiledMap.getLayers().add(laybg2);
				renderState.minimapRenderer = new OrthogonalTiledMapRenderer(
						tiledMap, 1 / 16f);
				// The map's width and height properties are in tiles, which match world units at
				// the 1/16 scale. For example, a 40 by 30 map centers hudCamera at (20, 15).
				Integer mapWidthInTiles = (Integer) renderState.minimapRenderer
						.getMap().getProperties().get("width");
				Integer mapHeightInTiles = (Integer) renderState.minimapRenderer
						.getMap().getProperties().get("height");

				renderState.hudCamera.position.set(new Vector3(
						mapWidthInTiles / 2f, mapHeightInTiles / 2f, 0));
				renderState.hudCamera.update();
				// hudCamera is set as this renderer's view only during a rebuild, so the
				// background layers stay fixed while the main map follows the game camera.
				renderState.minimapRenderer
						.setView(renderState.hudCamera);
			}
			// render tilemap
			renderState.mapRenderer.setView(renderState.camera);
			// Drawn before the main map, so map layers cover the backgrounds.
			renderState.minimapRenderer.render();// render background layers
			renderState.mapRenderer.render();
			final List<Player> players = renderState.game.getGame()
					.getPlayers();
			final List<Team> teams = renderState.game.getGame().getTeams();
			// render names of players
			{
				// visibleObjects is cleared and refilled only in the fighters block below, so
				// these name tags use the objects left from the previous frame.
				int playerid = renderState.sessionHolder.getSession()
						.getLocalPlayerId();

				final List<Player2> visibleObjects = renderState.visibleObjects;
				final GameProvider gameProvider = renderState.game;
				final OrthographicCamera camera = renderState.camera;
				final SpriteBatch spriteBatch = renderState.spriteBatch;
				final BitmapFont infoFont = renderState.infoFont;
				final float lineHeight = renderState.lineHeight;

				for (Player2 w : visibleObjects) {
					// The local player gets no name tag. For the others, the last Player with a
					// matching id wins, and a fighter with no Player, no team or a Respawning
					// state is skipped.
					if (w.getSpriteId() == playerid) {
						continue;
					}
					Player playerTarget = null;
					try {
						for (Player p : players) {
							if (p.getId() == w.getSpriteId()) {
								playerTarget = p;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					Team teamTarget = null;
					if (playerTarget != null) {
						for (Team t : teams) {
							if (t.getPlayers().containsKey(
									playerTarget.getId())) {
								teamTarget = t;
							}
						}
						if (teamTarget != null) {
							if (PlayerState.Respawning.equals(w.state)) {
								continue;
							}
							// The tag is anchored at the fighter's top edge. camera.project turns
							// that world point into screen pixels, and one lineHeight, set in
							// resize as scale * 16, lifts the text above the head.
							Vector3 out = new Vector3(w.getPosition().x,
									w.getPosition().y, 0);
							out.y += w.getSize().y;
							camera.project(out);
							out.y += lineHeight;
							// spriteBatch is begun and ended around each name, so it is never left
							// open when the world batch starts below.
							spriteBatch.begin();
							// In TEAMS mode the team's color index picks from TeamColors.COLORS;
							// in every other mode the player's own index does.
							if (TeamMode.TEAMS == gameProvider.getGame().getTeamMode()) {
								infoFont.setColor(TeamColors.COLORS[teamTarget
										.getColor()]);
							} else {
								infoFont.setColor(TeamColors.COLORS[playerTarget
										.getColor()]);
							}
							infoFont.draw(spriteBatch,
									playerTarget.getName(), out.x, out.y);
							spriteBatch.end();
						}
					}
				}
			}
			// render fighters
			renderState.batch.begin();
			ObjectSprite spriteRenderer = renderState.spriteRenderer;
			{
				final List<Player2> visibleObjects = renderState.visibleObjects;
				final SessionHolder sessionHolder = renderState.sessionHolder;

				final SpriteLibrary spriteLibrary = renderState.assets;
				final Batch batch = renderState.batch;

				// Last frame's fighters go back to the pools before the list is cleared; clearing
				// first would drop the only references to them. cloneItemsInto then fills the list
				// with fresh copies drawn from the same three pools.
				for (Player2 fighter : visibleObjects) {
					objectPool.freeFighter(fighter, projectilePool,
							fighterPool);
				}
				visibleObjects.clear();
				sessionHolder.getSession().getObjectSyncBuffer()
						.cloneItemsInto(visibleObjects, objectPool, projectilePool,
								fighterPool);

				Player2 localFighterToDraw = null;

				for (Player2 fighter : visibleObjects) {

					int localid = sessionHolder.getSession().getLocalPlayerId();
					{
						// Respawning fighters are not drawn, but the follow check at the end of
						// the loop still runs for them.
						if (!PlayerState.Respawning.equals(fighter.state)) {

							Player player = null;
							for (Player p : players) {
								if (p.getId() == fighter.getSpriteId()) {
									player = p;
								}
							}
							// A negative sprite id needs no Player: its sprites come from
							// enemyLoader by icon id. A non-negative id with no Player throws
							// IllegalStateException, which the RenderException catch does not
							// handle.
							if (player == null) {
								if (fighter.getSpriteId() >= 0) {
									throw new IllegalStateException(
											"Couldn't find player matching fighter!");
								}
							}

							FighterSprites sprites = null;
							if (fighter.getSpriteId() < 0) {
								sprites = spriteLibrary.enemyLoader.spritesById
										.get(fighter.getIconId());
							} else {
								sprites = spriteLibrary.fighterLoader.getFighter(player
										.getSkin());
							}
							// If lookup fails, the first entry that the fighters map's iteration
							// yields is used. If the map is empty too, the draw is aborted with an
							// exception.
							if (sprites == null) {
								for (FighterSprites s : spriteLibrary.fighterLoader.fighters
										.values()) {
									// return first
									sprites = s;
									break;
								}
							}
							if (sprites == null) {
								throw new IllegalStateException(
										"couldn't find texture to draw for fighter!");
							}
							// Each state picks a right-facing and a left-facing animation id, with
							// the first pair as the default. Jumping and Falling share a pair, and
							// Dead plays without looping so it stops on its last frame.
							TextureRegion shown = fighter.facingRight ? (TextureRegion) sprites.animations
									.get((short) 15)
									.getKeyFrame(fighter.getStateTime(),
											true) : (TextureRegion) sprites.animations
									.get((short) 14)
									.getKeyFrame(fighter.getStateTime(),
											true);
							if (fighter.state == PlayerState.Walking) {
								shown = fighter.facingRight ? (TextureRegion) sprites.animations
										.get((short) 13)
										.getKeyFrame(
												fighter.getStateTime(),
												true)
										: (TextureRegion) sprites.animations
												.get((short) 12)
												.getKeyFrame(
														fighter.getStateTime(),
														true);

							} else if (fighter.state == PlayerState.Jumping) {
								shown = fighter.facingRight ? (TextureRegion) sprites.animations
										.get((short) 19)
										.getKeyFrame(
												fighter.getStateTime(),
												true)
										: (TextureRegion) sprites.animations
												.get((short) 18)
												.getKeyFrame(
														fighter.getStateTime(),
														true);
							} else if (fighter.state == PlayerState.Falling) {
								shown = fighter.facingRight ? (TextureRegion) sprites.animations
										.get((short) 19)
										.getKeyFrame(
												fighter.getStateTime(),
												true)
										: (TextureRegion) sprites.animations
												.get((short) 18)
												.getKeyFrame(
														fighter.getStateTime(),
														true);
							} else if (PlayerState.Dead
									.equals(fighter.state)) {
								shown = fighter.facingRight ? (TextureRegion) sprites.animations
										.get((short) 17)
										.getKeyFrame(
												fighter.getStateTime(),
												false)
										: (TextureRegion) sprites.animations
												.get((short) 16)
												.getKeyFrame(
														fighter.getStateTime(),
														false);
							} else if (PlayerState.Fidget
									.equals(fighter.state)) {
								// Fidget plays the first pair once while stateTime is shorter than
								// animation 21's duration, for both directions, and then loops the
								// second pair.
								if (sprites.animations
										.get((short) 21)
										.getAnimationDuration() > fighter
											.getStateTime()) {
									shown = fighter.facingRight ? (TextureRegion) sprites.animations
											.get((short) 20)
											.getKeyFrame(
													fighter.getStateTime(),
													false)
											: (TextureRegion) sprites.animations
													.get((short) 21)
													.getKeyFrame(
															fighter.getStateTime(),
															false);
								} else {
									shown = fighter.facingRight ? (TextureRegion) sprites.animations
											.get((short) 22)
											.getKeyFrame(
													fighter.getStateTime(),
													true)
											: (TextureRegion) sprites.animations
													.get((short) 23)
													.getKeyFrame(
															fighter.getStateTime(),
															true);
								}
							}
							{
								// the first frame of animation 15 defines the reference size
								TextureRegion defaultTextureRegion = (TextureRegion) sprites.animations
										.get((short) 15)
										.getKeyFrame(0f);
								// Both scales come from the reference frame, so a wider or taller
								// frame grows instead of being squeezed into the fighter's box.
								// For example, a 1 by 2 box with a 16 by 32 px reference frame
								// gives scale 1/16; a 24 by 32 frame then draws 1.5 by 2, xoffset
								// is -0.5, and x shifts left 0.25 to stay centered.
								final float animationScaleX = fighter.getSize().x
										/ defaultTextureRegion
												.getRegionWidth();
								final float animationScaleY = fighter.getSize().y
										/ defaultTextureRegion
												.getRegionHeight();
								final float objectScaleAdjustedWidth = shown
										.getRegionWidth() * animationScaleX;
								final float objectScaleAdjustedHeight = shown
										.getRegionHeight() * animationScaleY;
								float xoffset = fighter.getSize().x
										- objectScaleAdjustedWidth;
								float yoffset = fighter.getSize().y
										- objectScaleAdjustedHeight;
								// A frame shorter than the box keeps yoffset 0 and sits on the box
								// bottom. A taller frame is shifted down by half its extra height.
								if (yoffset > 0) {
									yoffset = 0;
								}

								// sprites.offset is a fraction of the fighter's height added to
								// every draw's y.
								float offset = fighter.getSize().y * sprites.offset;

								if (fighter.getSpriteId() == localid) {
									// the local fighter blinks for 3 seconds
									if (fighter.dead) {
										// Reset on every frame while the fighter is dead, so the
										// countdown only starts running once death ends.
										spriteRenderer.x = 3;
									}
									// While spriteRenderer.x is positive it drops by delta, and
									// visible flips each time spriteRenderer.y has counted down
									// below zero, with y then restarting at 0.25. At 60 fps that
									// gives about a dozen flips over three seconds, after which
									// visible is forced back to true.
									if (spriteRenderer.x > 0) {
										spriteRenderer.x -= delta;
										if (spriteRenderer.y <= 0) {
											spriteRenderer.y = (1 / 4f);
											spriteRenderer.visible = !spriteRenderer.visible;
										} else {
											spriteRenderer
													.y -= delta;
										}
									} else {
										spriteRenderer.visible = true;
									}
									// A dead local fighter is drawn even in the hidden phase of
									// the blink.
									if (spriteRenderer.visible
											|| fighter.state == PlayerState.Dead) {
										batch.draw(
												shown,
												fighter.getPosition().x
														+ (xoffset) / 2
														+ 0,
												fighter.getPosition().y
														+ (yoffset)
														/ 2 + offset,
												objectScaleAdjustedWidth,
												objectScaleAdjustedHeight);
									}
								} else {
									batch.draw(
											shown,
											fighter.getPosition().x + (xoffset)
													/ 2 + 0,
											fighter.getPosition().y + (yoffset) / 2
													+ offset,
											objectScaleAdjustedWidth,
											objectScaleAdjustedHeight);
								}
							}

							if (!PlayerState.Dead
									.equals(fighter.state)) {
								// The vehicle's position is rewritten every frame from the
								// fighter's: behind it on the left when facing right, past its
								// right edge when facing left, and raised to half the fighter's
								// height. This writes into the pooled copy made this frame.
								if (fighter.vehicle != null) {
									TextureRegion weaponRegion = null;

									weaponRegion = fighter.facingRight ? spriteLibrary.weapons
											.get((short) 6).rightRegion
											: spriteLibrary.weapons
													.get((short) 6).leftRegion;
									if (fighter.facingRight) {
										fighter.vehicle.getPosition().x = fighter
												.getPosition().x
												- fighter.vehicle.getSize().x;
									} else {
										fighter.vehicle.getPosition().x = fighter
												.getPosition().x + fighter.getSize().x;
									}

									fighter.vehicle.getPosition().y = fighter.getPosition().y
											+ fighter.getSize().y / 2;
									batch.draw(weaponRegion,
											fighter.vehicle.getPosition().x,
											fighter.vehicle.getPosition().y,
											fighter.vehicle.getSize().x,
											fighter.vehicle.getSize().y);

									// drawEffect runs only when the vehicle's facingLeft flag is
									// set, while drawTargetSprite runs for every drawn fighter
									// that is not dead.
									if (fighter.vehicle.facingLeft) {
										ObjectSprite.drawEffect(
												fighter, spriteLibrary,
												batch);
									}
								}
								ObjectSprite.drawTargetSprite(
										fighter, spriteLibrary, batch);
							}

						}
					}

					// A non-negative round id names the fighter to follow. Otherwise the camera
					// follows the local player, and a null local id stops the frame with
					// IllegalStateException. If several fighters match, the last one in the list
					// wins.
					final int follow = sessionHolder.getSession()
							.getCurrentRoundId();
					if (follow >= 0) {
						if (fighter.getSpriteId() == follow) {
							localFighterToDraw = fighter;
						}
					} else {
						if (sessionHolder.getSession().getLocalPlayerId() == null) {
							throw new IllegalStateException(
									"local id is null!");
						} else {
							if (fighter.getSpriteId() == sessionHolder
									.getSession().getLocalPlayerId()) {
								localFighterToDraw = fighter;
							}
						}
					}
				}

				// The batch is ended before the throw, so next frame's begin does not find it
				// still drawing.
				renderState.focusObject = localFighterToDraw;
				if (renderState.focusObject == null) {
					batch.end();
					throw new RenderException("localFighterToDraw is null!");
				}
				Player2 fighter = localFighterToDraw;
				// The camera target is the fighter's center: its position plus half its size.
				final Vector3 local1 = new Vector3(fighter.getPosition().x + 0
						+ fighter.getSize().x / 2f, fighter.getPosition().y
						+ fighter.getSize().y / 2f, 0);
				// The base chase speed is 4. It rises to 6 when the target is more than 20 units
				// away on either axis.
				float cameraChaseSpeed = 4;
				{
					Vector3 campos = renderState.camera.position;
					Vector3 distance = new Vector3(local1.x - campos.x,
							local1.y - campos.y, 0);

					if (distance.x > 20) {
						cameraChaseSpeed = 6;
					} else if (distance.x < -20) {
						cameraChaseSpeed = 6;
					} else if (distance.y > 20) {
						cameraChaseSpeed = 6;
					} else if (distance.y < -20) {
						cameraChaseSpeed = 6;
					}
				}

				// The camera moves by campos * (1 - a) + target * a. At delta 1/60 and speed 4, a
				// is about 0.067, so a camera at x 0 with the target at 10 moves to 0.667, which
				// rounds to 0.67.
				float alpha = cameraChaseSpeed * delta;
				{
					float smooth = alpha;
					Vector3 campos = renderState.camera.position;
					campos.scl(1.0f - smooth);
					local1.scl(smooth);
					campos.add(local1);
					// Math.rint to hundredths snaps both coordinates. z is forced to 0 by the set
					// that follows.
					float dxam = (float) (Math.rint(100f * campos.x)) / 100f;
					float dyam = (float) (Math.rint(100f * campos.y)) / 100f;
					campos.set(dxam, dyam, 0);
				}
				renderState.camera.update();

				// Both renderers draw into renderState.batch, which is still open. The entity
				// renderer also gets the weapon and creature pools, so the objects it handles come
				// from and return to those pools.
				ObjectRenderer.render(
						renderState.snapshotObjects,
						renderState.sessionHolder,
						renderState.assets,
						renderState.batch,
						renderState.visibleObjects,
						renderState.snapshotPool);

				renderState.entityRenderer.render(
						renderState.sessionHolder, renderState.assets,
						renderState.batch,
						renderState.animatedObjectPool,
						renderState.labelPool,
						renderState.pickupPool,
						renderState.effectPool, fighterPool,
						projectilePool, renderState.serverObjectPool,
						renderState.particlePool);

				if (client.debugMode) {
					// The world batch draws what it holds before the overlay's HUD batch begins.
					renderState.batch.flush();
					renderState.debugOverlay.render(
							renderState.debugFont,
							renderState.hudBatch,
							renderState.sessionHolder,
							renderState.snapshotObjects,
							renderState.entityRenderer.entities,
							renderState.worldState,
							renderState.visibleObjects,
							renderState.camera.position,
							renderState.focusObject.getPosition());
				}
				// The world batch is ended before renderLabels, which draws with the separate
				// spriteBatch.
				renderState.batch.end();
				renderState.entityRenderer.renderLabels(
						renderState.camera, renderState.lineHeight,
						renderState.spriteBatch, renderState.infoFont);
			}

			// A frame that reaches this point hides the wait label left by an earlier
			// RenderException.
			if (waitLabel != null) {
				waitLabel.setVisible(false);
			}
			{
				final GameHud gameHud = this.hud;
				// lastTick is updated only inside the 250 ms branch below, so labels, scoreboard
				// and button visibility refresh about four times a second, while the title text
				// changes every frame.
				long updateTime = System.currentTimeMillis();
				final long timeSinceLastUpdate = updateTime
						- gameHud.lastTick;

				// update gui
				{
					final HudLabels labels = gameHud.labels;
					{
						labels.scoreLabel.setVisible(false);

						// In RACE the title shows the session race time. After someone first
						// finishes, the score label counts down from 30 seconds: a timeout of 12.5
						// shows 17.5.
						if (labels.gameProvider.getGame().getGameMode() == GameMode.RACE) {
							String roundTime = RecordRanker
									.formatTime(labels.sessionHolder.getSession().raceTime);
							labels.titleLabel.setText(roundTime);
							final RaceGameRound race = (RaceGameRound) labels.gameProvider
									.getGame().getGameRound();
							double timeout = race.getTimeSinceRaceWasFirstCompleted();
							if (timeout > 0) {
								labels.scoreLabel.setVisible(true);
								labels.scoreLabel
										.setText(RecordRanker.formatTimeShort(
												(float) ((30.0 - timeout)),
												false));
							} else {
								labels.scoreLabel.setVisible(false);
							}
						} else if (labels.gameProvider.getGame().getGameMode() == GameMode.ZOMBIESURVIVAL) {
							// Negative credits are shown as 0.
							final int credits = labels.gameProvider.getGame()
									.getBonusScores()
									.getPlayerScore(labels.localPlayer.getLocalPlayerId());
							labels.titleLabel
									.setText("Credit: " + +(credits < 0 ? 0 : credits));
						}

						if (timeSinceLastUpdate > 250) {

							if (labels.gameProvider.getGame().getGameMode() == GameMode.RACE
									|| labels.gameProvider.getGame().getGameMode() == GameMode.ZOMBIESURVIVAL) {
								labels.titleLabel.setVisible(true);
							} else {
								labels.titleLabel.setVisible(false);
							}

							if (labels.gameProvider.getGame().getGameMode() == GameMode.ADVENTURE) {
								labels.levelLabel.setVisible(true);
								labels.timeLabel.setVisible(false);

								labels.levelLabel
										.setText("Credit: "
												+ labels.gameProvider
														.getGame()
														.getBonusScores()
														.getPlayerScore(labels.localPlayer
																.getLocalPlayerId()));

								labels.glyphLayout.setText(
										labels.levelLabel.getStyle().font,
										labels.levelLabel.getText());
								final float textWidthScaled = labels.glyphLayout.width
										* labels.levelLabel
												.getFontScaleX();
								// The time label is placed 50 units past levelLabel's measured
								// width, times its font scale, so it follows the credit text as it
								// grows.
								labels.timeLabel
										.setText("Time: "
												+ RecordRanker
														.formatTimeShort(
																(float) labels.gameProvider
																		.getGame().getGameRound()
																		.getCurrentRoundTime(),
																true));
								labels.timeLabel
										.setPosition(
												labels.levelLabel.getX()
														+ textWidthScaled + 50,
												labels.levelLabel.getY());
							} else {
								labels.timeLabel.setVisible(false);
								labels.levelLabel.setVisible(false);
							}

							// Gets this frame's visibleObjects, already refilled by the fighters
							// block.
							labels.scoreboard.refresh(
									labels.gameProvider.getGame().getTeams(),
									labels.gameProvider.getGame().getGameRound(),
									labels.gameProvider.getGame().getGameMode(),
									labels.gameProvider.getGame().getBonusScores(),
									labels.renderer.visibleObjects);
							// Only LASTMANSTANDING has an intermission here. Any other mode in
							// ROUNDINTERMISSION throws IllegalStateException, which the
							// RenderException catch does not handle.
							if (labels.gameProvider.getGame().getState() == GameState.ROUNDINTERMISSION) {

								if (labels.gameProvider.getGame().getGameMode() == GameMode.LASTMANSTANDING) {
									// With 3.4 s spent, round(15 - 3.4) is 12 and the title reads
									// "Next round starts in 13 seconds". The title is then pinned
									// 6 units from the scoreboard's right edge and 17 from its
									// top, truncated to whole units.
									final double roundWhole = Math
											.round(15.0 - (((LastManStandingRound) labels.gameProvider
													.getGame().getGameRound())
													.getTimeSpentInIntermission()));
									final Scoreboard sb = labels.scoreboard;
									labels.scoreboard.titleLabel.setText("Next round starts in "
											+ Math.round(roundWhole + 1.0)
											+ " seconds");
									{
										sb.layout
												.setText(
														sb.titleLabel
																.getStyle().font,
														sb.titleLabel
																.getText());
										final float textWidthScaled = sb.layout.width
												* sb.titleLabel
														.getFontScaleX();
										final float textHeightScaled = sb.layout.height
												* sb.titleLabel
														.getFontScaleY();
										sb.titleLabel
												.setPosition(
														(int) ((sb.getWidth() - textWidthScaled) - 6),
														(int) ((sb.getHeight() - textHeightScaled) - 17));
									}
								} else {
									throw new IllegalStateException(
											"intermission is only implemented for lastmanst");
								}
							} else {
								labels.scoreboard.titleLabel.setText("");
							}

							if (labels.gameProvider.getGame().getGameMode() == GameMode.ZOMBIESURVIVAL) {
								labels.zombieCell.setVisible(true);
								labels.ammoLabel.setVisible(true);
								labels.healthLabel.setVisible(true);

								final ZombieSurvivalGame ms = (ZombieSurvivalGame) labels.gameProvider
										.getGame();
								final ZombieSurvivalGameRound mgr = ((ZombieSurvivalGameRound) ms
										.getGameRound());

								final float tickWhole = mgr.getLiveEnemies();
								final float maxtick = ms.maxLiveEnemies;
								{
									final ZombieCell zombieCell = labels.zombieCell;
									// For example, 9 of 10 enemies (0.9) turns the text red, 5 of
									// 10 orange and 4 of 10 white, because 0.4 is not above 0.4.
									// More live enemies than the maximum turns it black. A maximum
									// of 0 gives n / 0 = infinity, which is black, or 0 / 0 = NaN,
									// which fails every test and is white.
									final float ratio = tickWhole / maxtick;
									if (ratio > 1f) {
										zombieCell.label
												.setColor(Color.BLACK);
									} else if (ratio > 0.8f) {
										zombieCell.label
												.setColor(Color.RED);
									} else if (ratio > 0.4) {
										zombieCell.label
												.setColor(Color.ORANGE);
									} else {
										zombieCell.label
												.setColor(Color.WHITE);
									}
								}
								labels.zombieCell.label
										.setText((int) (tickWhole) + " / "
												+ (int) (maxtick));

								// The zombie cell moves to 20 units past the title's scaled text
								// width. The wave caption sits 15 units right of the cell and 12
								// lower, and the number 50 units past the caption.
								labels.glyphLayout.setText(
										labels.titleLabel.getStyle().font,
										labels.titleLabel.getText());
								final float textWidthScaled = labels.glyphLayout.width
										* labels.titleLabel.getFontScaleX();
								labels.zombieCell.setPosition(
										labels.titleLabel.getX()
												+ textWidthScaled + 20,
										labels.zombieCell.getY());

								labels.healthLabel
										.setPosition(
												labels.zombieCell.getX()
														+ labels.zombieCell.getWidth()
														+ 15,
												labels.zombieCell.getY()
														- 12);

								labels.ammoLabel
										.setPosition(
												labels.healthLabel.getX() + 50,
												labels.healthLabel.getY());
								// The wave from the round is shown plus one, so a value of 0
								// displays as "1".
								labels.ammoLabel.setText(""
										+ (mgr.getWave() + 1));
							} else {
								labels.zombieCell.setVisible(false);
								labels.ammoLabel.setVisible(false);
								labels.healthLabel.setVisible(false);
							}

							gameHud.lastTick = updateTime;
							{
								final HudButtons buttons = gameHud.buttons;
								Player2 focusObject = buttons.renderer.focusObject;
								// The toggle is shown only when the focused fighter holds a
								// weapon, and this check runs only on the 250 ms refresh.
								if (focusObject != null
										&& focusObject.weapon != null) {
									buttons.toggleButton.setVisible(true);
								} else {
									buttons.toggleButton.setVisible(false);
								}
							}
						}
					}
					{

						gameHud.spriteBatch.begin();
						{

							{
								Player2 focus = gameHud.buttons.renderer.focusObject;
								// The vehicle bar is drawn only when the focused fighter has a
								// vehicle. Its fill is cut from the origin of hideRegion's whole
								// texture, with a width of ratio times that texture's width, and
								// drawn ratio times 110 units wide: a ratio of 0.5 gives 55.
								if (focus != null && focus.vehicle != null) {
									gameHud.buttons.spriteBatch
											.draw(gameHud.buttons.fadeRegion,
													-320 + 10, 125 + 60, 80 * 2,
													10 * 2);
									double ratio = (double) focus.vehicle.walkSpeed
											/ (double) focus.vehicle.health;

									TextureRegion b = new TextureRegion(
											gameHud.buttons.hideRegion
													.getTexture(), 0, 0,
											(int) ((ratio) * gameHud.buttons.hideRegion
													.getTexture().getWidth()),
											gameHud.buttons.hideRegion
													.getTexture().getHeight());

									gameHud.buttons.spriteBatch
											.draw(b,
													(-320 + 10) + 25,
													(125 + 60) + 4,
													(int) (110 * ratio),
													6 * 2);
								}
							}
							{
								Player2 focus = gameHud.buttons.renderer.focusObject;
								if (focus != null) {
									gameHud.buttons.spriteBatch
											.draw(gameHud.buttons.pressedRegion,
													(-320 + 10), 180 + 30,
													80 * 2, 10 * 2);
									// respawnX is read as a percentage. For example, 40 gives a
									// ratio of 0.4 and a fill 44 units wide. This bar is drawn
									// whenever a focused fighter exists.
									double ratio = focus.respawnX / 100d;

									TextureRegion b = new TextureRegion(
											gameHud.buttons.idleRegion
													.getTexture(), 0, 0,
											(int) ((ratio) * gameHud.buttons.idleRegion
													.getTexture().getWidth()),
											gameHud.buttons.idleRegion
													.getTexture().getHeight());

									gameHud.buttons.spriteBatch
											.draw(b,
													(-320 + 10) + 25,
													(180 + 30) + 4,
													(int) (110 * ratio),
													6 * 2);
								}
							}

							{
								// The backdrop is drawn every frame. The weapon icon is drawn only
								// when the focused fighter has a weapon, as a 38 by 19 region
								// rotated 45 degrees about its bottom-left corner.
								gameHud.buttons.spriteBatch
										.draw(gameHud.buttons.showRegion,
												-140,
												182, 50, 50);

								{
									Player2 localFighter = gameHud.buttons.renderer.focusObject;
									if (localFighter != null
											&& localFighter.weapon != null) {
										Short wid = localFighter.weapon
												.getIconId();
										final TextureRegion icon = gameHud.buttons.spriteLibrary.weapons
												.get(wid).rightRegion;

										gameHud.buttons.spriteBatch
												.draw(icon, -120,
														187,
														0,
														0,
														38,
														19,
														1, 1, 45);
									}
								}
							}

						}
						gameHud.spriteBatch.end();
					}
					if (Gdx.app.getType() == ApplicationType.Android
							|| Gdx.app.getType().equals(
									ApplicationType.iOS)) {
						// draw the touch controls on top of the scene
						final ShapeDrawer shapeDrawer = gameHud.shapeDrawer;
						final Player2 localFighter = gameHud.renderState.focusObject;
						if (shapeDrawer.world != null) {
							if (shapeDrawer.world.getSession() != null) {
								// Touch circles are drawn only when the round id is negative,
								// meaning the camera follows the local player. Blending is
								// switched on just for these half-transparent fills and off again
								// afterward.
								if (shapeDrawer.world.getSession().getCurrentRoundId() < 0) {
									Gdx.gl.glEnable(GL20.GL_BLEND);
									Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
											GL20.GL_ONE_MINUS_SRC_ALPHA);
									shapeDrawer.renderer
											.begin(ShapeRenderer.ShapeType.Filled);
									if (localFighter != null
											&& localFighter.weapon != null) {
										Color inner = null;
										Circle outer = new Circle(
												shapeDrawer.touchControls.weaponFireZone);
										{
											float screenHeight = Gdx.graphics
													.getHeight();
											// Touch zones are kept with y measured from the
											// screen's top, so each center is flipped against the
											// screen height. On a 480-pixel screen, y 400 becomes
											// 80.
											float y = outer.y;
											y = screenHeight - y;
											outer.setY(y);
										}
										Circle inner_outline = new Circle(
												shapeDrawer.touchControls.weaponAimZone);
										{
											float screenHeight = Gdx.graphics
													.getHeight();
											float y = inner_outline.y;
											y = screenHeight - y;
											inner_outline.setY(y);
										}
										inner = new Color(0.8f, 0.8f,
												0.8f, 0.5f);
										shapeDrawer.renderer.setColor(inner);
										shapeDrawer.renderer
												.circle(inner_outline.x,
														inner_outline.y,
														inner_outline.radius);

										Color outer_outline = null;

										outer_outline = new Color(1f, 1f,
												1f, 0.5f);

										shapeDrawer.renderer
												.setColor(outer_outline);
										shapeDrawer.renderer.circle(outer.x,
												outer.y, outer.radius);
										{
											Color col = new Color(0f, 0f,
													0f, 0.5f);
											shapeDrawer.renderer
													.setColor(col);

											Vector2 center = new Vector2(
													shapeDrawer.touchControls.weaponKnob);
											float screenHeight = Gdx.graphics
													.getHeight();
											float y = center.y;
											y = screenHeight - y;
											center.set(center.x, y);
											// The knob is drawn at one eighth of the fire zone's
											// radius. It and both weapon circles appear only while
											// the fighter holds a weapon; the move zone is drawn
											// regardless.
											shapeDrawer.renderer.circle(
													center.x, center.y,
													outer.radius / 8);
										}

									}
									{
										Circle circle = new Circle(
												shapeDrawer.touchControls.moveZone);
										{
											float screenHeight = Gdx.graphics
													.getHeight();
											float y = circle.y;
											y = screenHeight - y;
											circle.setY(y);
										}
										Color col = new Color(0.8f, 0.8f,
												0.8f, 0.5f);
										shapeDrawer.renderer.setColor(col);
										shapeDrawer.renderer.circle(
												circle.x, circle.y,
												circle.radius);
									}
									shapeDrawer.renderer.end();
									Gdx.gl.glDisable(GL20.GL_BLEND);
								}
							}
						}

					}
				}
				final HudLabels labels = gameHud.labels;
				// Advances the scoreboard's actions by delta. Key shortcuts are polled once per
				// frame, after all drawing.
				labels.scoreboard.act(delta);
				final KeyShortcuts keyShortcuts = gameHud.keyShortcuts;

				keyShortcuts.handleKeys();
			}

		} catch (RenderException e) {
			// Created on the first failed frame and reused afterward. It is added at the stage's
			// default position.
			if (waitLabel == null) {
				waitLabel = new Label("Please wait...", skinHolder.skin);
				stage.addActor(waitLabel);
			} else {
				waitLabel.setVisible(true);
			}
		}

		{
			final InfoPanel infoPanel = messages;
			long currentTime = System.currentTimeMillis();
			// The color flips at most every 250 ms, even after a RenderException, since this block
			// is outside the try.
			if (currentTime - infoPanel.lastUpdate > 250) {
				infoPanel.lastUpdate = currentTime;

				if (infoPanel.primaryLabel.getColor().equals(
						Color.RED)) {
					infoPanel.primaryLabel.setColor(Color.WHITE);
				} else {
					infoPanel.primaryLabel.setColor(Color.RED);
				}
			}

		}
		{
			final InputManager inputProcessor = this.inputProcessor;
			// Only when a desktop handler exists. The fighter center comes from the input
			// handler's world, not renderState.focusObject.
			if (inputProcessor.desktopInput != null) {

				DesktopInputHandler input = inputProcessor.desktopInput;

				int mouseX = input.state.mouseX;
				int mouseY = input.state.mouseY;
				Player2 focusObject = input.worldState.getSession()
						.getFighterWorld().localFighter;
				if (focusObject != null) {
					final Vector3 axis = new Vector3(focusObject.getPosition(), 0);
					axis.add(focusObject.getSize().x / 2f,
							focusObject.getSize().y / 2f, 0);
					final Vector3 project = input.gameWorld.getCamera().project(
							axis);
					// project returns y measured from the screen's bottom, while the mouse y is
					// measured from the top, so the center is flipped before the angle is
					// computed.
					project.y = Gdx.graphics.getHeight() - project.y;
					float angle = AimCalculator.getAngleToTarget(mouseX,
							mouseY, project);
					input.state.aimAngle = angle;
				}
			}
		}

		this.stage.draw();
	}

	@Override
	public void resize(final int width, final int height) {

		stage.getViewport().update(width, height);
		{
			final GameRenderer renderState = this.renderState;
			// update the scale
			float xscale = width / 640f;
			float yscale = height / 480f;
			// Integer division here: a width of 1280 gives scale 2 and lineHeight 32, but 1000
			// gives scale 1 and lineHeight 16, while xscale is 1.5625.
			renderState.scale = width / 640;
			renderState.lineHeight = renderState.scale * 16f;
			// A zero width or height, as in a minimized window, leaves the font scale unchanged.
			if (xscale != 0 && yscale != 0) {
				renderState.infoFont.getData().setScale(xscale, yscale);
			}

			synchronized (renderState.spriteBatch) {
				// Each batch is disposed and replaced while holding the lock of the batch object
				// being replaced.
				renderState.spriteBatch.dispose();
				renderState.spriteBatch = new SpriteBatch();
			}
			synchronized (renderState.hudBatch) {
				renderState.hudBatch.dispose();
				renderState.hudBatch = new SpriteBatch();
			}
		}

	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		{
			final GameHud gameHud = this.hud;

			gameHud.stage.dispose();
			gameHud.shapeRenderer.dispose();
			gameHud.spriteBatch.dispose();
		}
		{
			final GameRenderer renderState = this.renderState;

			renderState.spriteBatch.dispose();
			renderState.batch.dispose();
			renderState.infoFont.dispose();
			renderState.debugFont.dispose();
			renderState.shapeRenderer.dispose();
			renderState.minimapRenderer.dispose();
		}
		weaponIconTexture.dispose();
		dropPromptTexture.dispose();
		leaderboardsTexture.dispose();
		if (cursor != null) {
			cursor.dispose();
		}

	}
}
