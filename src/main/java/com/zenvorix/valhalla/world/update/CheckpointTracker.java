/*
 * Stores, for each player id, the index of the last checkpoint reached, and resolves it to that
 * checkpoint's ServerObject on the current map. The map is a ConcurrentHashMap, so it can be read
 * and written from different threads. It also queues the checkpoint sound through the shared
 * SoundSequencer.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CheckpointTracker {
    @SuppressWarnings("unused")
    private static final String TAG = "a";

    private MapProvider mapProvider;
    private ObjectPool<SoundWithPosition> soundPool;
    private SoundSequencer sounds;

    public Map<Integer, Integer> playerCheckpoints;

    public CheckpointTracker(MapProvider mapProvider, ObjectPool<SoundWithPosition> soundPool, SoundSequencer sounds) {
        this.mapProvider = mapProvider;
        this.soundPool = soundPool;
        this.sounds = sounds;

        this.playerCheckpoints = new ConcurrentHashMap<>();
    }

    /**
     * Queues sound 9000 at the checkpoint's position with the sequencer's next id. The sound
     * object comes from soundPool and goes to the sequencer's queue.
     */
    final void playCheckpointSound(ServerObject serverObject) {
        final SoundWithPosition soundWithPosition = soundPool.obtain();
        soundWithPosition.init(
                9000,
                serverObject.getPosition().x,
                serverObject.getPosition().y,
                -91,
                sounds.nextId());
        sounds.sounds.add(soundWithPosition);
    }

    /**
     * Returns -1 for a player with no entry, so callers can test for >= 0.
     */
    private int getCheckpointIndex(int idx) {
        return playerCheckpoints.containsKey(idx) ? playerCheckpoints.get(idx) : -1;
    }

    // can be null
    @SuppressWarnings("unused")
    public final ServerObject getCheckpoint(int idx) {
        // The stored value is an index into the map loader's checkpoint list; a value of 2 gives
        // the third checkpoint. Returns null when the player has no entry.
        if (getCheckpointIndex(idx) >= 0) {
            final int index = getCheckpointIndex(idx);
            return mapProvider.getMap().mapLoader.checkpoints.get(index).serverObject;
        }
        return null;
    }
}
