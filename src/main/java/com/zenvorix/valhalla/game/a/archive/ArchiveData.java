/*
 * Holds a map manager reference, a loaded flag that starts as false, and a list of byte-array
 * chunks.
 */
package com.zenvorix.valhalla.game.a.archive;

import com.zenvorix.valhalla.game.map.MapManager;

import java.util.List;

public final class ArchiveData {
    public final MapManager mapManager;
    public boolean loaded = false;
    public List<byte[]> chunks;
    public ArchiveData(MapManager mapManager) {
        this.mapManager = mapManager;

    }
}
