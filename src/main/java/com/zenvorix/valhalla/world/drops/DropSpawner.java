/*
 * Spawns item drops at a position from the map's drop table for a given id. Each entry is rolled
 * on its own, so one call can spawn none, some or all of them. Each successful roll builds the
 * item through the map's factory for that item id and puts it straight into the world store.
 */
package com.zenvorix.valhalla.world.drops;

import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.ids.IdGenerator;

import java.util.List;

public final class DropSpawner {
    private final PoolHolder context;

    public DropSpawner(PoolHolder context) {
        this.context = context;
    }

    /**
     * An id with no drop table spawns nothing.
     */
    public final void spawnDrops(float x, float y, String id, final GameMap map, final WorldObjects objectStore) {
        final DropTable dropTable = map.mapLoader.dropTables.get(id);
        if (dropTable != null) {
            final List<DropEntry> entries = dropTable.entries;
            for (final DropEntry dropEntry : entries) {
                final SpawnFactory spawnFactory = map.mapLoader.droppablesByName.get(dropEntry.itemId);
                if(rollChance(dropEntry.chance)) {
                    spawnItem(x, y, spawnFactory.spawn(context), objectStore);
                }
            }
        }
    }

    /**
     * Each drop gets a fresh id, a lifetime of 30, an upward speed of 10 and a random sideways
     * speed in [-10, 10).
     */
    private static void spawnItem(final float x, final float y, final WorldObject itemObject, final WorldObjects objectStore) {
        itemObject.setSpriteId(IdGenerator.nextId());
        itemObject.setLifetime(30.0f);
        final double vx = (Math.random() - 0.5) * 20;
        itemObject.getVelocity().y = 10.0f;
        itemObject.getVelocity().x = (float) vx;
        itemObject.getPosition().set(x,y);
        objectStore.objectsById.put(itemObject.getSpriteId(), itemObject);
    }

    // chance is a percentage between 0 and 100
    private static boolean rollChance(final float chance) {
        // Math.random() lies in [0, 1), so the result is true with probability chance/100. A
        // chance of 25 gives a threshold of 0.75, 100 always succeeds, and 0 never does.
        return Math.random() >= 1.0d - chance / 100.0f;
    }
}
