/*
 * Builds a map entry in two stages. The constructor reads the tmx text and mapinfo.json, checks
 * the listed game modes and their star and time bonus settings, and hashes both texts into
 * contentHash. When asked, it also posts load2 to the application thread. load2 parses the tmx
 * through a local or internal resolver, takes the tile size from the walls layer, converts spawn
 * objects to tile units, and hands the map to mapLoader before loading the folder's music. release
 * frees that data so load2 can run again, and getRandomSpawnPoint picks among the loaded points.
 */
package com.zenvorix.valhalla.game.map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.StreamUtils;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.a.coins.MapLoader;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sound.music.NamedMusic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * One map, backed by a folder with a tmx file, mapinfo.json, screenshot.png and music.
 * Construction reads only metadata and computes contentHash. Tiles, spawn points and music come
 * from load2, and release frees them again.
 */
public class GameMap {
    private static final String TAG = "a";

    /**
     * Pixel size of one tile, read from the walls layer in load2 and set back to 0 by release;
     * spawn coordinates are divided by these.
     */
    private float tileHeight;
    private float tileWidth;
    /**
     * Internal path of the tmx file, used by load2 only when the map is not local.
     */
    private String mapPath;

    /**
     * Folder searched for the first supported audio file; MapManager passes the map's own folder
     * here.
     */
    public String musicFolder;
    public String folderName;
    public MapLoader mapLoader;
    public TiledMap map;

    public GameMode[] gameModes;

    /**
     * Selects Local file handles and the maps directory instead of Internal ones, both for the tmx
     * and for music.
     */
    public boolean local;
    /**
     * Value of sort_order from mapinfo.json, 0 when absent; MapOrderComparator reads it and places
     * negative values last.
     */
    int sortOrder;
    /**
     * Name of the tmx file inside its folder, joined with the maps directory when the map is
     * local.
     */
    private String fileName;

    public NamedMusic music;
    public TextureRegionDrawable screenshot;

    /**
     * Spawn positions in tile units, filled by load2 and emptied by release.
     */
    private List<Vector2> spawnPoints;

    /**
     * Star thresholds from star_requirements; they stay 0 when the modes don't need them or
     * reading them fails.
     */
    public int twoStars;
    public int threeStars;
    /**
     * Entries from time_bonus keyed by their time; a later entry with the same time replaces the
     * earlier one.
     */
    public Map<Integer, TimeBonusEntry> timeBonuses;

    /**
     * Identifies the map by its content, not its folder; findMap looks maps up by it and load2
     * stores it as the tiled map's name property.
     */
    public String contentHash;

    /**
     * @return hex-encoded digest of the given text, used to identify maps and music
     */
    public static String hash(String contents) {
        // MD5 over the UTF-8 bytes gives 16 bytes, encoded as 32 lowercase hex characters.
        return new String(Hex.encodeHex(DigestUtils.md5(StringUtils.getBytesUtf8(contents))));
    }

    public GameMap(final String mapPath, final String folderName, String musicFolder, FileHandle mapFile,
                   boolean local, boolean load, final SoundManager soundManager, final SpriteLibrary sprites,
                   final ErrorListener errorListener) throws MapException {
        // Without a sound manager the listener is told and construction stops here, so every field
        // keeps its default, including a null contentHash.
        if (soundManager == null) {
            errorListener.onError(new IllegalStateException("soundmanager cannot be null if playmusic is true!"));
            return;
        }
        // Must exist before readMapInfo runs, because that method puts time bonus entries into it.
        timeBonuses = new HashMap<Integer, TimeBonusEntry>();
        mapLoader = new MapLoader();
        this.folderName = folderName;
        this.mapPath = mapPath;
        this.local = local;
        this.fileName = mapFile.name();
        this.spawnPoints = new ArrayList<Vector2>();
        this.musicFolder = musicFolder;

        // The whole tmx text is read now only to feed the content hash; tiles are parsed later by
        // load2.
        InputStream tiled = mapFile.read();
        final StringWriter writer = new StringWriter();
        try {
             IOUtils.copy(tiled, writer, "utf-8");
        } catch (IOException e) {
            throw new MapException("cant read mapFile for hashing");
        } finally {
            StreamUtils.closeQuietly(tiled);
        }
        final String tiledFile = writer.toString();
        try {
            // Any failure loading screenshot.png falls back to the bundled default image.
            screenshot = ThumbnailLoader.loadThumbnail(mapFile.sibling("screenshot.png"));
        } catch (Exception e) {
            screenshot = ThumbnailLoader.loadThumbnail(Gdx.files.internal("maps/default_screenshot.png"));
        }

        // Fills gameModes, star thresholds, time bonuses and sort order; a MapException here ends
        // construction, so MapManager never adds the map.
        final String metadataFile = readMapInfo(mapFile.sibling("mapinfo.json"), errorListener);
        // readMapInfo joins lines without separators, so line endings in mapinfo.json don't change
        // the hash, while those in the tmx do.
        this.contentHash = hash(tiledFile + metadataFile);

        // Posted instead of run here, so a failure inside the runnable can't reach the caller and
        // goes to the listener instead.
        if (load) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        load2(false, soundManager, sprites);
                    } catch (MapException e) {
                        errorListener.onError(e);
                    }
                }
            });
        }
    }

    /**
     * @return Reads mapinfo.json and returns the file's contents as string.
     */
    private String readMapInfo(FileHandle mapInfo, ErrorListener errorListener) throws MapException {
        final String fileContents;
        final BufferedReader reader;
        try {
            // A missing or unreadable mapinfo.json shows up as GdxRuntimeException and is rethrown
            // as MapException.
            reader = new BufferedReader(mapInfo.reader());
        } catch (GdxRuntimeException e) {
            throw new MapException(e);
        }

        String line = "";
        String content = "";
        try {
            line = reader.readLine();
            while (line != null) {
                // Line breaks are dropped while joining, which is the text that gets hashed.
                content += line;
                line = reader.readLine();
            }
            fileContents = content;
        } catch (IOException e) {
            throw new MapException(e);
        } finally {
            StreamUtils.closeQuietly(reader);
        }

        JsonValue root;
        try {
            root = new JsonReader().parse(fileContents);
        } catch (SerializationException e) {
            throw new MapException(e);
        }
        final JsonValue gameModesJson = root.get("game_modes");
        if (gameModesJson == null) {
            throw new MapException("missing game modes!");
        }

        final String[] modeStrings = gameModesJson.asStringArray();
        final List<GameMode> modes = new ArrayList<GameMode>();
        for (String modeString : modeStrings) {
            GameMode gameMode;
            try {
                // valueOf is case-sensitive and throws for unknown names, which rejects the whole
                // map.
                gameMode = GameMode.valueOf(modeString);
                modes.add(gameMode);
            } catch (Exception e) {
                throw new MapException(e);
            }
        }

        // An empty game_modes array is rejected as well.
        if (modes.isEmpty()) {
            throw new MapException("no game modes");
        }
        this.gameModes = new GameMode[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            this.gameModes[i] = modes.get(i);
        }

        // Only these three modes need star thresholds; maps without them skip star_requirements
        // and time_bonus entirely.
        if (modes.contains(GameMode.ADVENTURE)
                || modes.contains(GameMode.ZOMBIESURVIVAL)
                || modes.contains(GameMode.RACE)
        ) {
            JsonValue starRequirementsJson = root.get("star_requirements");
            if (starRequirementsJson == null) {
                throw new MapException("missing stars modes!");
            }

            // A missing or non-numeric star value is reported to the listener without failing the
            // load; a value not yet read stays 0.
            try {
                twoStars = starRequirementsJson.get("two_stars").asInt();
                threeStars = starRequirementsJson.getInt("three_stars");
            } catch (Exception e) {
                 errorListener.onError(e);
            }

            if (modes.contains(GameMode.ADVENTURE)) {
                final JsonValue timeBonusJson = root.get("time_bonus");
                if (timeBonusJson == null) {
                    throw new MapException("missing time bonus!");
                }

                // Walks the time_bonus children in order; for example {"time":60,"bonus":100}
                // becomes an entry with grace 0 under key 60.
                JsonValue entry = timeBonusJson.child();
                while (entry != null) {
                    int time = entry.getInt("time");
                    int bonus = entry.getInt("bonus");
                    int grace = 0;
                    if (entry.has("grace_period")) {
                        grace = entry.getInt("grace_period");
                    }
                    TimeBonusEntry timeBonusEntry = new TimeBonusEntry(time, bonus, grace);
                    timeBonuses.put(time, timeBonusEntry);
                    entry = entry.next();
                }
            }
        }

        // sort_order is optional; without it sortOrder keeps its default of 0.
        final JsonValue sortOrderJSON = root.get("sort_order");
        if (sortOrderJSON != null) {
            this.sortOrder = sortOrderJSON.asInt();
        }
        return fileContents;
    }

    /**
     * Loads the tiled map and everything derived from it, either posted from the constructor or
     * called directly. It can run again after release, since it rebuilds the tile size and spawn
     * points each time.
     */
    public final void load2(boolean playMusic, SoundManager musicManager, final SpriteLibrary sprites) throws MapException {
        Gdx.app.debug(TAG, "loading map data " + folderName);

        // Local maps resolve as maps directory + folderName + "/" + fileName in local storage;
        // others load mapPath through the loader's default internal resolver.
        if (local) {
            final String mapsDir = MapManager.getMapsDirectory();
            final String localMapFolder = mapsDir + folderName;
            final String localFile = localMapFolder + "/" + fileName;

            final LocalFileHandleResolver localResolver = new LocalFileHandleResolver();
            map = new TmxMapLoader(localResolver).load(localFile);
        } else {
            map = new TmxMapLoader().load(this.mapPath);
        }

        map.getProperties().put("name", contentHash);

        // The walls layer is required and sets the tile size; a layer of that name that is not a
        // tile layer fails in the cast instead.
        final TiledMapTileLayer wallLayerRef = (TiledMapTileLayer) map.getLayers().get("layer_tile_walls");
        if (wallLayerRef == null) {
            throw new MapException("MISSING TILE WALLS LAYER");
        }
        tileWidth = wallLayerRef.getTileWidth();
        tileHeight = wallLayerRef.getTileHeight();

        // mapLoader gets the tile size before its load call below.
        mapLoader.unitScaleX = tileWidth;
        mapLoader.unitScaleY = tileHeight;

        // Has to follow the tile size assignment, because spawn coordinates are divided by it.
        loadSpawnPoints();
        mapLoader.load(sprites, musicManager, map);

        loadMusic();

        // Plays only when asked; music stays null when the folder has no supported audio file.
        if (playMusic) {
            musicManager.playMusic(music);
        }
    }

    /**
     * Returns the first file in listing order whose extension SoundManager supports, or null when
     * none matches.
     */
    private static FileHandle findMusicFile(String folder, boolean local) {
        final Files.FileType fileType;
        if (local) {
            fileType = Files.FileType.Local;
        } else {
            fileType = Files.FileType.Internal;
        }
        final FileHandle fileHandle = Gdx.files.getFileHandle(folder, fileType);
        for (FileHandle file : fileHandle.list()) {
            final String ext = file.extension();
            if (SoundManager.SUPPORTED_EXTENSIONS.contains(ext)) {
                return file;
            }
        }
        return null;
    }

    private void loadMusic() {
        final FileHandle musicFile = findMusicFile(musicFolder, local);
        if (musicFile == null) {
            Gdx.app.debug(TAG, "no music for " + musicFolder);
            return;
        }
        Music musicData = null;
        musicData = Gdx.audio.newMusic(musicFile);

        // Names the track with the MD5 of the file read as UTF-8 text, the same scheme as hash;
        // any failure here is printed and leaves music unchanged.
        if (musicData != null) {
            try {
                final InputStream musicStream = musicFile.read();
                final StringWriter writer = new StringWriter();
                try {
                    IOUtils.copy(musicStream, writer, "utf-8");
                } finally {
                    StreamUtils.closeQuietly(musicStream);
                }
                final String musicString = writer.toString();

                final String musicHash = new String(Hex.encodeHex(DigestUtils.md5(StringUtils.getBytesUtf8(musicString))));

                music = new NamedMusic(musicHash, musicData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the tiled map and music but keeps metadata, so load2 can run again. Until it
     * does, getRandomSpawnPoint returns the fallback point.
     */
    public final void release() {
        Gdx.app.debug(TAG, "releasing resources " + folderName);
        if (map != null) {
            map.dispose();
        }
        if (music != null) {
            music.dispose();
        }

        // Tile size is zeroed and spawn points cleared; the next load2 computes them again from
        // the walls layer.
        map = null;
        spawnPoints.clear();
        mapLoader.reset();
        tileWidth = 0;
        tileHeight = 0;
    }

    /**
     * Every branch returns the same local handle, so the result doesn't depend on the platform.
     */
    public static FileHandle localFile(String path) {
        final Application.ApplicationType appType = Gdx.app.getType();
        switch (appType) {
            case Android:
                return Gdx.files.local(path);
            case iOS:
                return Gdx.files.local(path);
            case Desktop:
                return Gdx.files.local(path);
            default:
                return Gdx.files.local(path);
        }
    }

    private void loadSpawnPoints() {
        // Replaces the list, so repeated loads don't add points twice.
        spawnPoints = new ArrayList<Vector2>();

        final Iterable<MapLayer> layers = map.getLayers();
        for (MapLayer mapLayer : layers) {
            final String layerName = mapLayer.getName();
            // Only objects named spawn inside layers named spawn_points count; all other layers
            // and objects are ignored.
            if ("spawn_points".equals(layerName)) {
                final MapObjects points = mapLayer.getObjects();

                for (MapObject point : points) {
                    final String name = point.getName();
                    if ("spawn".equals(name)) {
                        final MapProperties props = point.getProperties();
                        final float x = props.get("x", float.class);
                        final float y = props.get("y", float.class);
                        // For example x=320, y=160 with 32-pixel tiles gives (10, 5) in tile
                        // units.
                        final Vector2 vector2 = new Vector2(x / tileWidth, y / tileHeight);
                        spawnPoints.add(vector2);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored instance, so changing it moves that spawn point for later calls. With no
     * points, as before load2 or after release, it returns a new (25, 25).
     */
    public final Vector2 getRandomSpawnPoint() {
        if (spawnPoints.size() > 0) {
            final Random random = new Random();
            final int index = random.nextInt(spawnPoints.size());
            return spawnPoints.get(index);
        } else {
            return new Vector2(25, 25);
        }
    }

}
