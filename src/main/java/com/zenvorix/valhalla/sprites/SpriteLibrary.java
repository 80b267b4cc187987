/*
 * Builds, once and in its constructor, the texture regions and animations the game looks up by
 * short id, filling public maps: regions for static images, weapons for paired frames with sizes,
 * animations for frame sequences, and a two-way name and id index for coins. The constructor loads
 * fixed asset paths and calls the projectile, fighter and enemy loaders at set points between
 * them. It then scans the coins folder in two passes. Ids are assigned to every coin name before
 * any folder is read, because loadAnimationFolder looks up its id by folder name.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.StreamUtils;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.pool.PoolException;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpriteLibrary {
    private static final String TAG = "f";
    public final FighterLoader fighterLoader;
    public final EnemyLoader enemyLoader;
    public final ProjectileLoader projectileLoader;
    /**
     * Several ids share one TextureRegion object (41 with 5, and 39 and 40 with 4), so changing
     * one of these entries changes the others.
     */
    public Map<Short, TextureRegion> regions;
    public Map<Short, FrameInfo> weapons;
    /**
     * Ids 18 and 42 map to the same explosion Animation instance, and coin ids from 100 up are
     * added by loadCoinAnimations.
     */
    public Map<Short, Animation<TextureRegion>> animations;
    /**
     * Filled only for coins, with idToName holding the same pairs in reverse.
     */
    public Map<String, Short> nameToId;
    public Map<Short, String> idToName;

    /**
     * Each Texture is created immediately, so this must run after libGDX has started and on the
     * thread that owns the GL context; a missing file throws from the Texture or atlas constructor
     * and aborts construction.
     */
    public SpriteLibrary(SoundManager soundManager) throws PoolException {
        this.fighterLoader = new FighterLoader();
        this.enemyLoader = new EnemyLoader();
        this.projectileLoader = new ProjectileLoader();
        this.regions = new HashMap<>();
        this.weapons = new HashMap<>();
        this.animations = new HashMap<>();
        this.nameToId = new HashMap<>();
        this.idToName = new HashMap<>();
        final TextureRegion ak47 = new TextureRegion(new Texture("sprites/weapons/ak47.png"));
        // There are two views of one texture: the copy is mirrored only horizontally, while the
        // original is mirrored on both axes; both go into FrameInfo, and only the copy goes into
        // regions.
        final TextureRegion copy = new TextureRegion(ak47);
        copy.flip(true, false);
        ak47.flip(true, true);
        // Multiplying by 0.0625 divides by 16, so a 64 by 16 pixel image yields 4.0 by 1.0.
        final float pixelWidth = ak47.getRegionWidth() * 0.0625f;
        final float pixelHeight = ak47.getRegionHeight() * 0.0625f;
        this.weapons.put((short)1, new FrameInfo(ak47, copy, pixelWidth, pixelHeight));
        this.regions.put((short)1, copy);
        final TextureRegion shotgun = new TextureRegion(new Texture("sprites/weapons/shotgun.png"));
        final TextureRegion copy2 = new TextureRegion(shotgun);
        // Reading the size before or after flip gives the same value, because flip only swaps
        // texture coordinates.
        final float pixelWidth2 = shotgun.getRegionWidth() * 0.0625f;
        final float pixelHeight2 = shotgun.getRegionHeight() * 0.0625f;
        copy2.flip(true, false);
        shotgun.flip(true, true);
        this.weapons.put((short)2, new FrameInfo(shotgun, copy2, pixelWidth2, pixelHeight2));
        this.regions.put((short)2, copy2);
        final TextureRegion rocketLauncher = new TextureRegion(new Texture("sprites/weapons/rocketlauncher.png"));
        final TextureRegion copy3 = new TextureRegion(rocketLauncher);
        final float pixelWidth3 = rocketLauncher.getRegionWidth() * 0.0625f;
        final float pixelHeight3 = rocketLauncher.getRegionHeight() * 0.0625f;
        copy3.flip(true, false);
        rocketLauncher.flip(true, true);
        this.weapons.put((short)3, new FrameInfo(rocketLauncher, copy3, pixelWidth3, pixelHeight3));
        this.regions.put((short)3, copy3);
        this.regions.put((short)4, new TextureRegion(new Texture("sprites/projectiles/default_bullet.png")));
        this.regions.put((short)5, new TextureRegion(new Texture("sprites/projectiles/rocket_projectile.png")));
        // These aliases reuse existing objects rather than loading the images again.
        this.regions.put((short)41, this.regions.get((short)5));
        this.regions.put((short)39, this.regions.get((short)4));
        this.regions.put((short)40, this.regions.get((short)4));
        // Projectile loading runs after ids 1 to 5 and 39 to 41 have been registered.
        this.projectileLoader.loadProjectiles();
        final TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal("sprites/unsorted/explosion.pack"));
        // The atlas frames named "1" to "12" play in that order; at 0.06 seconds per frame, one
        // pass lasts 0.72 seconds.
        final TextureRegion[] explosionFrames = new TextureRegion[12];
        explosionFrames[0] = textureAtlas.findRegion("1");
        explosionFrames[1] = textureAtlas.findRegion("2");
        explosionFrames[2] = textureAtlas.findRegion("3");
        explosionFrames[3] = textureAtlas.findRegion("4");
        explosionFrames[4] = textureAtlas.findRegion("5");
        explosionFrames[5] = textureAtlas.findRegion("6");
        explosionFrames[6] = textureAtlas.findRegion("7");
        explosionFrames[7] = textureAtlas.findRegion("8");
        explosionFrames[8] = textureAtlas.findRegion("9");
        explosionFrames[9] = textureAtlas.findRegion("10");
        explosionFrames[10] = textureAtlas.findRegion("11");
        explosionFrames[11] = textureAtlas.findRegion("12");
        final Animation<TextureRegion> animation = new Animation<TextureRegion>(0.06f, explosionFrames);
        this.animations.put((short)18, animation);
        this.animations.put((short)42, animation);
        final TextureRegion jetpackRegion = new TextureRegion(new Texture("sprites/items/jetpack.png"));
        // Unlike the weapons, the jetpack's original stays unflipped and only its copy is
        // mirrored. Its size is a fixed 10 by 20 rather than a scaled pixel size, and regions gets
        // the unflipped original.
        final TextureRegion copy4 = new TextureRegion(jetpackRegion);
        copy4.flip(true, false);
        this.weapons.put((short)6, new FrameInfo(jetpackRegion, copy4, 10.0f, 20.0f));
        this.regions.put((short)6, jetpackRegion);
        // This flame animation is separate from JetpackFlameImage's: two frames at 0.09 seconds
        // each make a 0.18-second cycle.
        final TextureAtlas textureAtlas2 = new TextureAtlas(Gdx.files.internal("sprites/items/jetpackflame.pack"));
        final TextureRegion[] flameFrames = new TextureRegion[2];
        flameFrames[0] = textureAtlas2.findRegion("jetpackflame1");
        flameFrames[1] = textureAtlas2.findRegion("jetpackflame2");
        final Animation<TextureRegion> animation2 = new Animation<TextureRegion>(0.09f, flameFrames);
        this.animations.put((short)7, animation2);
        // Fighter loading runs after the weapon, projectile, explosion and jetpack entries exist.
        this.fighterLoader.loadFighters();
        this.regions.put((short)19, new TextureRegion(new Texture("sprites/unsorted/healthpack.png")));
        this.regions.put((short)20, new TextureRegion(new Texture("sprites/items/armourpack.png")));
        this.regions.put((short)21, new TextureRegion(new Texture("uigraphics/profilearea.png")));
        this.regions.put((short)22, new TextureRegion(new Texture("uigraphics/profile_background.png")));
        this.regions.put((short)23, new TextureRegion(new Texture("uigraphics/barcontainerred.png")));
        this.regions.put((short)24, new TextureRegion(new Texture("uigraphics/barcontainerblue.png")));
        this.regions.put((short)25, new TextureRegion(new Texture("uigraphics/barred.png")));
        this.regions.put((short)26, new TextureRegion(new Texture("uigraphics/barblue.png")));
        this.regions.put((short)27, new TextureRegion(new Texture("uigraphics/itemcontainer.png")));
        this.regions.put((short)28, new TextureRegion(new Texture("uigraphics/dropprompt.png")));
        this.regions.put((short)33, new TextureRegion(new Texture("sprites/unsorted/chili.png")));
        this.regions.put((short)34, new TextureRegion(new Texture("sprites/unsorted/burger.png")));
        this.regions.put((short)35, new TextureRegion(new Texture("sprites/unsorted/skull1.png")));
        this.regions.put((short)36, new TextureRegion(new Texture("sprites/unsorted/apple.png")));
        this.regions.put((short)37, new TextureRegion(new Texture("sprites/unsorted/chickenclub.png")));
        // Ids 38 and 49 load the same file into two separate Texture objects.
        this.regions.put((short)38, new TextureRegion(new Texture("icons/arrowRight.png")));
        this.regions.put((short)43, new TextureRegion(new Texture("sprites/unsorted/hotdog.png")));
        this.regions.put((short)44, new TextureRegion(new Texture("sprites/unsorted/cherry.png")));
        this.regions.put((short)46, new TextureRegion(new Texture("sprites/unsorted/icecream.png")));
        this.regions.put((short)45, new TextureRegion(new Texture("sprites/unsorted/lollipop.png")));
        this.regions.put((short)47, new TextureRegion(new Texture("sprites/unsorted/invisible.png")));
        this.regions.put((short)48, new TextureRegion(new Texture("icons/arrowLeft.png")));
        this.regions.put((short)49, new TextureRegion(new Texture("icons/arrowRight.png")));
        this.regions.put((short)51, new TextureRegion(new Texture("icons/rewind.png")));
        this.regions.put((short)50, new TextureRegion(new Texture("icons/fastForward.png")));
        this.regions.put((short)52, new TextureRegion(new Texture("icons/up.png")));
        this.regions.put((short)53, new TextureRegion(new Texture("icons/down.png")));
        this.regions.put((short)54, new TextureRegion(new Texture("icons/return.png")));
        this.regions.put((short)55, new TextureRegion(new Texture("icons/information.png")));
        this.regions.put((short)60, new TextureRegion(new Texture("sprites/unsorted/zombie_head4.png")));
        this.regions.put((short)61, new TextureRegion(new Texture("sprites/unsorted/zombie_head4-2.png")));
        this.regions.put((short)63, new TextureRegion(new Texture("sprites/unsorted/zombie_left_hand.png")));
        this.regions.put((short)62, new TextureRegion(new Texture("sprites/unsorted/zombie_left_showlder.png")));
        this.regions.put((short)64, new TextureRegion(new Texture("icons/door.png")));
        this.regions.put((short)67, new TextureRegion(new Texture("sprites/unsorted/star_filled.png")));
        this.regions.put((short)68, new TextureRegion(new Texture("sprites/unsorted/star_unfilled.png")));
        this.regions.put((short)69, new TextureRegion(new Texture("sprites/checkpoint/untaken.png")));
        this.regions.put((short)71, new TextureRegion(new Texture("sprites/checkpoint/current.png")));
        this.regions.put((short)70, new TextureRegion(new Texture("sprites/checkpoint/previous.png")));
        // Of the three loaders, only enemy loading receives the SoundManager, and it runs after
        // all fixed regions are in place.
        this.enemyLoader.loadEnemies(soundManager);
        // Coin ids start at 100, above every fixed id used here, the highest of which is 71.
        this.loadCoinAnimations();
    }
    
    /**
     * Lists sprites/coins/ twice: first to name and number its entries, then to load each one as
     * an animation folder.
     */
    private void loadCoinAnimations() {
        final FileHandle coinsFolder = Gdx.files.internal("sprites/coins/");
        final List<String> coinNames = new ArrayList<String>();
        for (final FileHandle fileHandle : coinsFolder.list()) {
            coinNames.add(fileHandle.nameWithoutExtension());
        }
        // Sorting makes the ids independent of the order list() returns; for example, entries
        // bronze, gold and silver become 100, 101 and 102.
        Collections.sort(coinNames);
        // Coin ids are assigned in sorted name order, starting at 100
        for (int index = 0; index < coinNames.size(); ++index) {
            final short id = (short)(index + 100);
            this.nameToId.put(coinNames.get(index), id);
            this.idToName.put(id, coinNames.get(index));
        }
        // This loop must follow the naming loop, because loadAnimationFolder reads its id from
        // nameToId, and a missing name would unbox null and throw a NullPointerException.
        final FileHandle[] coinFolders = coinsFolder.list();
        for (int length = coinFolders.length, i = 0; i < length; ++i) {
            this.loadAnimationFolder(coinFolders[i]);
        }
    }
    
    // Builds an animation from a folder's .pack atlas (frames named 1, 2, ...) or, failing that, its first .png
    private void loadAnimationFolder(final FileHandle fileHandle) {
        // This default is used when the folder has no frameduration.txt or its first line fails to
        // parse.
        float frameDuration = 0.06f;
        TextureRegion[] frames = null;
        for (final FileHandle child : fileHandle.list()) {
            // If a folder holds more than one .pack file, the one listed last replaces the frames
            // from earlier ones.
            if (child.extension().equals("pack")) {
                final TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal(child.path()));
                final List<TextureAtlas.AtlasRegion> atlasRegions = new ArrayList<TextureAtlas.AtlasRegion>();
                int frameIndex = 1;
                TextureAtlas.AtlasRegion atlasRegion;
                // Stops at the first missing number, so an atlas with regions 1, 2, 3 and 5 yields
                // three frames; an atlas without "1" yields an empty array rather than null, which
                // skips the PNG fallback.
                while ((atlasRegion = textureAtlas.findRegion(String.valueOf(frameIndex))) != null) {
                    atlasRegions.add(atlasRegion);
                    ++frameIndex;
                }
                frames = new TextureRegion[atlasRegions.size()];
                for (int i = 0; i < atlasRegions.size(); ++i) {
                    frames[i] = atlasRegions.get(i);
                }
            }
            else if ("frameduration.txt".equals(child.name())) {
                final BufferedReader bufferedReader = new BufferedReader(child.reader());
                try {
                    // Only the first line is read; for an empty file, readLine returns null,
                    // Float.valueOf throws, and the catch leaves the duration unchanged.
                    frameDuration = Float.valueOf(bufferedReader.readLine());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    // The reader is closed whether or not parsing succeeded.
                    StreamUtils.closeQuietly(bufferedReader);
                }
            }
        }
        // For a folder without an atlas, the first .png in listing order becomes a single-frame
        // animation.
        if (frames == null) {
            final FileHandle[] children = fileHandle.list();
            for (int length = children.length, j = 0; j < length; ++j) {
                final FileHandle image = children[j];
                if (image.extension().equals("png")) {
                    frames = new TextureRegion[] { new TextureRegion(new Texture(image)) };
                    break;
                }
            }
        }
        final String nameWithoutExtension = fileHandle.nameWithoutExtension();
        // The folder name without its extension must match a name registered by
        // loadCoinAnimations; otherwise unboxing the null result throws.
        final short id = this.nameToId.get(nameWithoutExtension);
        this.animations.put(id, new Animation<TextureRegion>(frameDuration, frames));
    }
}
