/*
 * Keeps the list of every known map. The constructor first extracts a bundled archive into the
 * maps directory unless a folder of that name exists. It then builds a GameMap for each tmx in the
 * bundled stock folders and in each local map folder, sorts them with MapOrderComparator, and
 * creates the ArchiveData controller last. A failure for a single map goes to the error listener
 * and leaves the rest loaded. It also imports archives with optional renaming, writes byte buffers
 * to local files, deletes folders recursively and finds maps by content hash.
 */
package com.zenvorix.valhalla.game.map;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.a.archive.ArchiveData;
import com.zenvorix.valhalla.game.a.archive.ZipExtractor;
import com.zenvorix.valhalla.sound.SoundManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class MapManager {
    private static final String TAG = "b";

    /**
     * Filled and sorted by loadAllMaps; MapLoadTask removes maps that fail its check.
     */
    public List<GameMap> maps;
    private ThumbnailLoader thumbnailLoader;

    final public ArchiveData controller;
    final public StringCallback stringCallback;
    final AchievementManager achievementManager;

    /**
     * Kept for later loads after construction, such as those MapLoadTask starts.
     */
    ErrorListener errorHandler;
    SoundManager musicManager;

    public MapManager(StringCallback stringCallback, AchievementManager achievementManager,
                      final SpriteLibrary sprites, final ErrorListener errorHandler,
                      SoundManager musicManager) {
        this.musicManager = musicManager;
        this.errorHandler = errorHandler;
        this.thumbnailLoader = new ThumbnailLoader();
        this.stringCallback = stringCallback;
        this.achievementManager = achievementManager;

        // Runs before loadAllMaps so a folder it creates is listed there; with renameExisting
        // false it does nothing when that folder already exists.
        importMap("Jane's Racemap", Gdx.files.internal("maps/Jane's Racemap"), false, false);
        loadAllMaps(sprites, errorHandler, musicManager);

        // Created after maps is filled and given this manager.
        this.controller = new ArchiveData(this);
    }

    private void loadAllMaps(final SpriteLibrary sprites, final ErrorListener errorHandler, SoundManager musicManager) {
        maps = new ArrayList<GameMap>();

        // Each stock subfolder is one internal, non-local map folder.
        final FileHandle stockHandle = Gdx.files.internal("maps/stock");
        final FileHandle[] stockDirs = stockHandle.list();
        for (FileHandle subFolder : stockDirs) {
            loadMapFolder(subFolder, false, false, sprites, errorHandler, musicManager);
        }

        final String mapsDir = getMapsDirectory();
        final FileHandle localMapsDir = GameMap.localFile(mapsDir);
        final FileHandle[] localDirs = localMapsDir.list();
        for (FileHandle localDir : localDirs) {
            loadMapFolder(localDir, true, false, sprites, errorHandler, musicManager);
        }
        // Sorting happens only here; maps added later through loadMapFolder are appended unsorted.
        Collections.sort(maps, new MapOrderComparator());
    }

    /**
     * @param localMapFolder meant to be the folder containing tmx, mapinfo.json, music and screenshot
     * @return the last loaded map
     */
    final GameMap loadMapFolder(FileHandle localMapFolder, boolean local, boolean load,
                                final SpriteLibrary sprites, final ErrorListener errorHandler,
                                SoundManager musicManager) {
        // Stays null when the folder has no tmx or every one fails to construct.
        GameMap map = null;
        // Each tmx becomes a separate GameMap sharing the folder's screenshot, mapinfo.json and
        // music, since the folder path also serves as the music folder.
        for (FileHandle file : localMapFolder.list()) {
            final String extension = file.extension();
            if ("tmx".equals(extension)) {
                try {
                    map = new GameMap(
                            file.path(), localMapFolder.name(), localMapFolder.path(), file,
                            local, load, musicManager, sprites, errorHandler
                    );
                    maps.add(map);
                } catch (MapException e) {
                    // Wraps the cause with the folder name so the listener can tell which map
                    // failed; the loop goes on with the remaining files.
                    errorHandler.onError(new MapException(localMapFolder.nameWithoutExtension(), e));
                }
            }
        }
        return map;
    }

    public static FileHandle writeFile(List<byte[]> buffers, String fileName) {
        final FileHandle file = Gdx.files.local(fileName);

        // Overwrites any existing file and writes the buffers in list order; a write error is
        // printed and the handle is still returned.
        final OutputStream writer = file.write(false);
        try {
            for (byte[] buffer : buffers) {
                writer.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(writer);
        }

        return file;
    }

    /**
     * @param mapName    any name
     * @param mapArchive map data to extract into the maps directory
     * @return target folder path or null
     */
    public final String importMap(String mapName, FileHandle mapArchive, boolean renameExisting, boolean load) {
        final String mapsDir = getMapsDirectory();

        // Keeps only the last path part, e.g. "../x/My Map" becomes "My Map", so the target sits
        // directly inside the maps directory.
        final String sanitizedName = FilenameUtils.getName(mapName);

        File result = localFile(mapsDir + sanitizedName).file();
        String name = null;
        int version = 1;

        // With renaming it tries "My Map (1)", "My Map (2)" and so on until a name is free;
        // without renaming an existing folder makes the call return null.
        while (result.exists()) {
            if (renameExisting) {
                name = sanitizedName + " (" + version + ")";
                result = localFile(mapsDir + name).file();
                version++;
            } else {
                return null;
            }
        }

        if (!result.exists()) {
            result.mkdirs();
        }

        final String target;
        // name is set only when renaming happened.
        if (name != null) {
            target = mapsDir + name;
        } else {
            target = mapsDir + sanitizedName;
        }

        try {
            // Extraction errors are only printed; the target path is still returned.
            ZipExtractor.extract(mapArchive, target, stringCallback, load);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return target;
    }

    /**
     * Depth-first: each subdirectory is emptied before it is removed, and the given folder is
     * removed last.
     */
    void deleteRecursively(FileHandle f) {
        Gdx.app.debug(TAG, "deleting directory " + f.name());

        for (FileHandle child : f.list()) {
            if (child.isDirectory()) {
                deleteRecursively(child);
                child.deleteDirectory();
            } else {
                child.delete();
            }
        }

        f.deleteDirectory();
    }

    /**
     * Returns the first map in list order with a matching hash, or null when none matches.
     */
    public final GameMap findMap(String hash) {
        for (GameMap map : maps) {
            if (map.contentHash.equals(hash)) {
                return map;
            }
        }
        return null;
    }

    /**
     * Every platform branch appends the same subpath, so the result is identical everywhere; it
     * ends in a slash, so folder names can be appended directly.
     */
    public static String getMapsDirectory() {
        String mapsDir = "Valhall2000/";
        final Application.ApplicationType appType = Gdx.app.getType();
        switch (appType) {
            case Android:
                mapsDir += "Downloads/Maps/";
                break;
            case iOS:
                mapsDir += "Downloads/Maps/";
                break;
            case Desktop:
                mapsDir += "Downloads/Maps/";
                break;
            default:
                mapsDir += "Downloads/Maps/";
                break;
        }
        return mapsDir;
    }

    /**
     * Every branch returns the same local handle, so the platform doesn't change the result.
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
}
