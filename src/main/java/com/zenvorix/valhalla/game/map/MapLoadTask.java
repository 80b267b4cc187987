package com.zenvorix.valhalla.game.map;

import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

/**
 * Fully loads a downloaded map folder as a check, then frees its resources. Any exception,
 * including a folder with no loadable tmx, deletes the folder and drops the map. The achievement
 * unlocks only on success.
 */
public final class MapLoadTask implements Runnable {
    final FileHandle folder;
    final MapManager manager;
    final SpriteLibrary spriteLibrary;

    public MapLoadTask(MapManager mapManager, FileHandle mapFolder, SpriteLibrary sprites) {
        this.manager = mapManager;
        this.folder = mapFolder;
        this.spriteLibrary = sprites;
    }

    @Override
    public final void run() {
        GameMap map = null;
        try {
            // Loaded here rather than posted, so a broken map fails inside this check and the
            // resources are freed after the load, not before it.
            map = manager.loadMapFolder(
                    folder, true, false, spriteLibrary, manager.errorHandler, manager.musicManager
            );
            try {
                map.load2(false, manager.musicManager, spriteLibrary);
            } finally {
                map.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.maps.remove(map);
            manager.deleteRecursively(folder);
            return;
        }
        try {
            manager.achievementManager.unlock(AchievementType.LOADED_MAP_FROM_OTHER);
        } catch (AchievementException e) {
            e.printStackTrace();
        }
    }
}
