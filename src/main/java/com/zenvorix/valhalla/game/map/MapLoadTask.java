package com.zenvorix.valhalla.game.map;

import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

/**
 * Fully loads a downloaded map folder as a check, then frees its resources. Any exception,
 * including a folder with no loadable tmx, deletes the folder. The achievement unlocks only on
 * success.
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
        try {
            final GameMap map = manager.loadMapFolder(
                    folder, true, true, spriteLibrary, manager.errorHandler, manager.musicManager
            );
            map.release();
            manager.eventBus.unlock(AchievementType.LOADED_MAP_FROM_OTHER);
        } catch (Exception e) {
            e.printStackTrace();
            manager.deleteRecursively(folder);
        }
    }
}
