/*
 * Sets up the rendering resources for the game view in its constructor, which ends by setting
 * initialized to true. These are one object pool per pooled type, the sub-renderers, three
 * orthographic cameras, two sprite batches and two bitmap fonts scaled to the window size. World
 * drawing uses camera, a 30 by 20 world-unit view. The HUD batch and font camera work in window
 * pixels. The world camera is exposed through CameraProvider.
 */
package com.zenvorix.valhalla.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.screens.CameraProvider;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.update2.WorldProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class GameRenderer implements CameraProvider {
    private static final String TAG = "g";
    public final SessionHolder sessionHolder;
    public final SpriteLibrary assets;

    public WorldProvider worldState;
    public OrthographicCamera camera, hudCamera;
    private OrthographicCamera fontCamera;
    public Batch batch;
    public SpriteBatch spriteBatch;
    public SpriteBatch hudBatch;
    public ShapeRenderer shapeRenderer;
    public BitmapFont debugFont;
    public BitmapFont infoFont;
    public Player2 focusObject;
    public boolean initialized = false;
    /**
     * Half of the 640 by 480 reference size, giving (320, 240).
     */
    public static final Vector2 screenCenter = new Vector2(640f / 2, 480f / 2);
    public ObjectPool<Coin> effectPool;
    public ObjectPool<Collectible> particlePool;
    public ObjectPool<Explosion> animatedObjectPool;
    public ObjectPool<Icon> pickupPool;
    public ObjectPool<FloatingText> labelPool;
    public ObjectPool<Projectile> snapshotPool;
    public ObjectPool<ServerObject> serverObjectPool;

    public ObjectRenderer objectRenderer;
    public EntityRenderer entityRenderer;
    public ObjectSprite spriteRenderer;
    public DebugInfoRenderer debugOverlay;
    public RenderHelper renderHelper;
    public float scale;
    public float lineHeight;
    public final List<Player2> visibleObjects;
    public final List<Projectile> snapshotObjects;
    public final GameProvider game;
    public OrthogonalTiledMapRenderer mapRenderer;
    public OrthogonalTiledMapRenderer minimapRenderer;

    public GameRenderer(SessionHolder sessionHolder, SpriteLibrary sprites, GameProvider game) {
        this.sessionHolder = sessionHolder;
        this.game = game;
        // Each pool overrides newObject to build a fresh instance of its own element type.
        this.effectPool = new ObjectPool<Coin>(Coin.class) {
            @Override
            public final Coin newObject() {
                return new Coin();
            }
        };
        this.particlePool = new ObjectPool<Collectible>(Collectible.class) {
            @Override
            public final Collectible newObject() {
                return new Collectible();
            }
        };
        this.animatedObjectPool = new ObjectPool<Explosion>(Explosion.class) {
            @Override
            public final Explosion newObject() {
                return new Explosion();
            }
        };
        this.pickupPool = new ObjectPool<Icon>(Icon.class) {
            @Override
            public final Icon newObject() {
                return new Icon();
            }
        };
        this.labelPool = new ObjectPool<FloatingText>(FloatingText.class) {
            @Override
            public final FloatingText newObject() {
                return new FloatingText();
            }
        };
        this.snapshotPool = new ObjectPool<Projectile>(Projectile.class) {
            @Override
            public final Projectile newObject() {
                return new Projectile();
            }
        };
        this.serverObjectPool = new ObjectPool<ServerObject>(ServerObject.class) {
            @Override
            public final ServerObject newObject() {
                return new ServerObject();
            }
        };
        this.objectRenderer = new ObjectRenderer();
        this.entityRenderer = new EntityRenderer();
        this.spriteRenderer = new ObjectSprite();
        this.debugOverlay = new DebugInfoRenderer();
        this.renderHelper = new RenderHelper();
        this.visibleObjects = new ArrayList();
        this.snapshotObjects = new ArrayList<>();
        this.assets = sprites;
        // setToOrtho replaces the 640 by 480 viewport given to the constructor with 30 by 20 world
        // units, y pointing up and the camera centered at (15, 10); update recomputes the matrices
        // from that.
        this.camera = new OrthographicCamera(640f, 480f);
        this.camera.setToOrtho(false, 30f, 20f);
        this.camera.update();
        // The HUD camera starts with the same 30 by 20 world-unit view as the world camera.
        this.hudCamera = new OrthographicCamera(640f, 480f);
        this.hudCamera.setToOrtho(false, 30f, 20f);
        this.hudCamera.update();
        this.fontCamera = new OrthographicCamera(640f, 480f);
        // Without a size, setToOrtho uses the current window width and height, so this camera maps
        // one unit to one pixel.
        this.fontCamera.setToOrtho(false);
        this.fontCamera.update();
        this.spriteBatch = new SpriteBatch();
        Matrix4 projectionMatrix = new Matrix4();
        // hudBatch draws in window pixels with the origin at the bottom-left, fixed to the window
        // size at construction.
        projectionMatrix.setToOrtho2D(0F, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.hudBatch = new SpriteBatch();
        this.hudBatch.setProjectionMatrix(projectionMatrix);
        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // Both ratios use integer division before becoming float: a 1920 by 1080 window gives 3
        // and 2 (1080/480 truncates from 2.25). An 800 by 600 window gives 1 and 1.
        float aspectRatio = screenWidth / 640;
        float scaleRatio = screenHeight / 480;
        this.debugFont = new BitmapFont();
        this.debugFont.setColor(Color.CYAN);
        // A window narrower than 640 or shorter than 480 truncates to 0, which would make the font
        // invisible, so the ratio falls back to 1.
        if (aspectRatio == 0f) {
            aspectRatio = 1f;
        }
        if (scaleRatio == 0f) {
            scaleRatio = 1f;
        }
        // Scaling can be non-uniform: at 1920 by 1080 the font is stretched 3 times wide but only
        // 2 times tall.
        this.debugFont.getData().setScale(aspectRatio, scaleRatio);
        // Also truncated, and with no fallback: a 1280-wide window gives scale 2 and lineHeight
        // 32, while a window under 640 wide gives 0 for both.
        this.scale = Gdx.graphics.getWidth() / 640;
        this.lineHeight = this.scale * 16f;
        this.infoFont = new BitmapFont();
        this.infoFont.setColor(Color.GREEN);
        this.infoFont.getData().setScale(aspectRatio, scaleRatio);
        DecimalFormat f = new DecimalFormat("#.##");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setMinusSign('-');
        f.setDecimalFormatSymbols(otherSymbols);
        // Set last, so it becomes true only once every field above has been assigned.
        this.initialized = true;
    }

    @Override
    public final OrthographicCamera getCamera() {
        return this.camera;
    }
}
