/*
 * Drives timed spawning of AiBehaviourSpawner entries through cycles of four steps. After an
 * initial delay, each step change triggers a pass that spawns every entry whose ranges contain the
 * current cycle. Repeating entries also get a count of extra spawns, paid out one per second by a
 * separate sweep. SpawnManager.reset clears and rewinds the package-private fields between rounds.
 */
package com.zenvorix.valhalla.world.spawn;

import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.SourceRef;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpawnScheduler {
    private static final String TAG = "c";
    public final List<AiBehaviourSpawner> actors;
    public int cycle;
    /**
     * Per repeating entry, how many cycle advances it has matched on, starting at 0 the first
     * time.
     */
    final Map<AiBehaviourSpawner, Integer> spawnTimes;
    /**
     * Extra spawns still owed per entry, decremented once per sweep.
     */
    Map<AiBehaviourSpawner, Integer> cooldowns;
    int wave;
    int step;
    float elapsed;
    float delay;
    private float interval;
    private boolean dirty;
    private boolean advanced;
    private boolean paused;
    private float sinceLast;
    // Entries whose cooldown ran out, removed after the sweep.
    private final List<AiBehaviourSpawner> pendingRemoval;
    private final List<SourceRef> queued;

    // Constructor: sets up lists, spawn state.
    public SpawnScheduler() {
        interval = 20.0f;
        cycle = 0;
        wave = 1;
        step = 0;
        elapsed = 0.0f;
        dirty = false;
        advanced = false;
        paused = false;
        sinceLast = 0.0f;
        delay = 10.0f;
        spawnTimes = new HashMap<>();
        pendingRemoval = new ArrayList<>();
        cooldowns = new HashMap<>();
        actors = new ArrayList<>();
        queued = new ArrayList<>();
    }

    // Update: ticks spawn, checks cycle timing.
    public final void update(float deltaTime, WorldObjects worldData, MapProvider currentMap, AiFighterPool aiPool,
                             ObjectPool<GroundActor> moveActorPool, ObjectPool<WanderActor> wanderActorPool,
                             ObjectPool<LinkedActor> linkedActorPool, PoolHolder pools) {
        // Each call during the delay only counts down and marks the state dirty, so the first call
        // after the delay runs a spawn pass for cycle 0.
        if (delay > 0.0f) {
            delay -= deltaTime;
            dirty = true;
            return;
        }
        // interval is taken from step before step increments: the first cycle lasts 20+20+19+18 =
        // 77 units and later ones 17+20+19+18 = 74, because reaching step 4 leaves interval at 17
        // when the cycle rolls over. Overshoot past interval is dropped when elapsed returns to 0.
        if (elapsed >= interval) {
            interval = 20.0f - step;
            step++;
            elapsed = 0.0f;
            dirty = true;
        }
        if (step >= 4) {
            cycle++;
            step = 0;
            advanced = true;
        }
        if (dirty) {
            for (AiBehaviourSpawner spawnAction : actors) {
                int match = cycle;
                boolean matches = true;
                // Entries with no ranges spawn on every pass; otherwise one range holding the
                // cycle is enough, with max -1 meaning open-ended.
                if (spawnAction.behaviours != null && spawnAction.behaviours.length > 0) {
                    matches = false;
                    for (SpawnRange range : spawnAction.behaviours) {
                        if (match >= range.min && range.max == -1 || (match >= range.min && match <= range.max))
                            matches = true;
                        if (matches)
                            break;
                    }
                }
                if (matches) {
                    if (spawnAction.repeating) {
                        // Counts rise only on the call where cycle advanced; on other step passes
                        // an existing count just re-arms the cooldown with the same value.
                        // Example: over successive advances counts go 0, 1, 2, owing 0, 1, 2 extra
                        // spawns.
                        Integer times = spawnTimes.get(spawnAction);
                        if (advanced)
                            if (times == null) {
                                times = 0;
                                spawnTimes.put(spawnAction, times);
                            } else {
                                times = times + 1;
                                spawnTimes.put(spawnAction, times);
                            }
                        if (times != null)
                            cooldowns.put(spawnAction, times);
                    }
                    worldData.addObject(spawnAction, currentMap, aiPool, moveActorPool, wanderActorPool,
                            linkedActorPool, pools);
                }
            }
        }
        pendingRemoval.clear();
        // The sweep runs at most once per call, once at least 1.0 has accrued; an entry with
        // remaining above zero spawns once, and removal waits until after the loop because
        // removing during keySet iteration would throw ConcurrentModificationException.
        if (sinceLast >= 1.0f) {
            sinceLast = 0.0f;
            for (AiBehaviourSpawner spawnAction : cooldowns.keySet()) {
                Integer remaining = cooldowns.get(spawnAction);
                if (remaining > 0)
                    worldData.addObject(spawnAction, currentMap, aiPool, moveActorPool, wanderActorPool,
                            linkedActorPool, pools);
                remaining = remaining - 1;
                cooldowns.put(spawnAction, remaining);
                if (remaining <= 0)
                    pendingRemoval.add(spawnAction);
            }
        }
        for (AiBehaviourSpawner spawnAction : pendingRemoval)
            cooldowns.remove(spawnAction);
        // Timers advance after the checks, so this call's time counts toward the next one; the
        // flags are cleared so a pass runs only on calls that changed step or cycle.
        elapsed += deltaTime;
        sinceLast += deltaTime;
        dirty = false;
        advanced = false;
    }
}
