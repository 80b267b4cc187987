/*
 * Holds the queue of pending positional sounds and hands out their ids. soundAges maps each sound
 * id to its age. removeExpiredSounds frees sounds older than 5 back to the pool and drops them
 * from the queue; the ages themselves are updated elsewhere.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SoundSequencer {
    /**
     * sound queue
     */
    public final List<SoundWithPosition> sounds = new ArrayList<>();
    /**
     * lifetimes for sounds
     */
    public final HashMap<Integer, Integer> soundAges = new HashMap<>();

    private int counter;

    /**
     * The counter increments and resets to 0 on reaching Integer.MAX_VALUE, so ids run from 1 up
     * to MAX_VALUE - 1, then 0, 1 and on, and the int never overflows.
     */
    public final int nextId() {
        counter++;
        if (counter >= Integer.MAX_VALUE) counter = 0;
        return counter;
    }

    /**
     * Queues the sound at the fixed coordinates -99999 rather than at an object's position.
     */
    public final void addSound(int soundId, ObjectPool<SoundWithPosition> soundPool) {
        final SoundWithPosition soundWithPosition = soundPool.obtain();
        soundWithPosition.init(
                soundId,
                -99999,
                -99999,
                -91,
                nextId());
        sounds.add(soundWithPosition);
    }

    public final void removeExpiredSounds(ObjectPool<SoundWithPosition> soundPool) {
        final Iterator<SoundWithPosition> soundIterator = sounds.iterator();
        while (soundIterator.hasNext()) {
            final SoundWithPosition sound = soundIterator.next();
            // Every queued sound needs an entry in soundAges, because a missing entry makes get
            // return null and the unboxing throws.
            if (soundAges.get(sound.getId()) > 5) {
				soundPool.free(sound);
				soundIterator.remove();
            }
        }
    }
}
