/*
 * Keeps the held game in step with GameInfo snapshots. Each call rebuilds the session through
 * GameSessionFactory.createFromInfo. When the map's content hash changes, it loads the new map on
 * the libGDX application thread and releases the old one. While that load is pending, the syncing
 * flag makes further calls return without doing anything.
 */
package com.zenvorix.valhalla.game;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.client.TickListener;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

public class GameSessionSyncer extends GameHolder {
    private static final String TAG = "b";
    private final MapManager mapRegistry;

    public GameSessionSyncer(MapManager mapRegistry) {
        this.mapRegistry = mapRegistry;
    }

    private boolean syncing;

    public final void sync(GameInfo gameInfo, final SoundManager sound, final TickListener tickListener, final SpriteLibrary spriteLibrary) {
        if (syncing) {
            return;
        }
        GameMap newMap = mapRegistry.findMap(gameInfo.getMapHash());
        // With no current game, oldMapHash is null, so the equals test below is false and the map
        // is loaded.
        final String oldMapHash = (game != null && game.getMapConfig() != null) ? game.getMapConfig().contentHash : null;

        boolean reloadMap = !newMap.contentHash.equals(oldMapHash);
        // The session is replaced right away, before the map finishes loading; only the load is
        // deferred.
        this.game = GameSessionFactory.createFromInfo(mapRegistry, gameInfo);
        if (reloadMap) {
            syncing = true;
            final GameMap map = newMap;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    try {
                        map.load2(true, sound, spriteLibrary);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Drop the game so the next sync loads its map again.
                        if (oldMapHash != null) {
                            mapRegistry.findMap(oldMapHash).release();
                        }
                        game = null;
                        syncing = false;
                        return;
                    }
                    // The old map is released only after the new one has loaded, and tickListener
                    // runs last, after syncing is cleared.
                    if (oldMapHash != null) {
                        mapRegistry.findMap(oldMapHash).release();
                    }
                    syncing = false;
                    tickListener.tick();
                }
            });
        }
    }
}
