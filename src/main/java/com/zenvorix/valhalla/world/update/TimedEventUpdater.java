/*
 * Counts down SourceRef entries, such as those that WorldObjects.scheduleRemoval queues in
 * timedRemovals. Each entry that comes due has its source spawned again through
 * WorldObjects.addObject and is then removed through the iterator.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.SourceRef;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

import java.util.Iterator;

public final class TimedEventUpdater {
    public static void updateTimers(double delta, WorldObjects worldObjects, RoundController round,
            AiFighterPool aiFighterPool, ObjectPool<GroundActor> groundActorPool,
            ObjectPool<WanderActor> wanderActorPool, ObjectPool<LinkedActor> linkedActorPool, PoolHolder poolHolder,
            Iterator<SourceRef> pendingCommands) {
        while (pendingCommands.hasNext()) {
            SourceRef entry = pendingCommands.next();
            // Example: baseValue 0.5 with delta 0.2 becomes 0.3, then 0.1, then -0.1, so the entry
            // fires on the third call.
            entry.baseValue -= delta;
            if (entry.baseValue <= 0.0D) {
                // addObject may delay the spawn again by the factory's spawnRadius.
                worldObjects.addObject(entry.source, round, aiFighterPool, groundActorPool, wanderActorPool,
                        linkedActorPool, poolHolder);
                // Removal goes through the iterator, so the backing collection must support
                // Iterator.remove.
                pendingCommands.remove();
            }
        }
    }
}
