/*
 * Assembles the in-game hud from shared parts. The constructor creates one ShapeRenderer and one
 * SpriteBatch and hands them to ShapeDrawer and HudButtons. It then builds HudLabels and
 * KeyShortcuts over the same session, renderer and sprite library. The public fields let other
 * code reach each part. The sprite batch ends up with a fixed 640x480 projection.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.screen.game.ShowGameListener;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.client.LocalIdProvider;
import com.zenvorix.valhalla.world.unit.SessionHolder;

public class GameHud {

    private static final String TAG = "d";

    public final ShowGameListener controller;
    public HudLabels labels;
    private final SessionHolder sessionHolder;
    private final LocalIdProvider localIds;
    public final GameClient client;
    public final SpriteLibrary spriteLibrary;
    public HudButtons buttons;
    public final GameRenderer renderState;

    public SkinHolder skinHolder;
    public ShapeDrawer shapeDrawer;
    public Stage stage;
    public long lastTick = 0L;
    public ShapeRenderer shapeRenderer;
    public SpriteBatch spriteBatch;
    public KeyShortcuts keyShortcuts;

    public GameHud(final ShowGameListener scene, final SessionHolder sessionHolder, final LocalIdProvider localIds, final GameClient client, final InputManager inputManager, final SpriteLibrary sprites, final SkinHolder skinHolder, final TouchControls touchControls, final GameRenderer renderer, final GameProvider game) {

        this.controller = scene;
        this.sessionHolder = sessionHolder;
        this.localIds = localIds;
        this.client = client;
        this.spriteLibrary = sprites;
        this.renderState = renderer;

        // Build rendering assets
        this.shapeRenderer = new ShapeRenderer();
        this.spriteBatch = new SpriteBatch();
        this.skinHolder = skinHolder;

        // Compose hud parts
        final GlyphLayout layout = new GlyphLayout();
        this.shapeDrawer = new ShapeDrawer(sessionHolder, shapeRenderer, touchControls);
        this.labels = new HudLabels(game, sessionHolder, layout, localIds, renderer);
        this.buttons = new HudButtons(sprites, renderer, spriteBatch, inputManager);
        // labels must exist before this line because KeyShortcuts keeps the HudLabels instance to
        // toggle the scoreboard; reordering would pass it null.
        this.keyShortcuts = new KeyShortcuts(sessionHolder, sprites, labels);

        // Fixed 640x480 hud projection
        final OrthographicCamera camera = new OrthographicCamera(640, 480);
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
    }
}
