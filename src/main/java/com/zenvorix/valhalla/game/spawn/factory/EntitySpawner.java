/*
 * Spawns collectibles. Each call takes one from the base object pool, copies the template
 * collectible into it and moves it to the spawner position.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.WorldObject;

public final class EntitySpawner extends SpawnFactory {
    public final Collectible collectible;

    public EntitySpawner(Vector2 position, double angle, Collectible collectible) {
        // Spawn randomness is picked at random in the range [0, 5)
        super(position, angle, (float) (5 * Math.random()));
        this.collectible = collectible;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        Collectible worldObject = entityPoolHolder.baseObjectPool.obtain();
        // Copying into the pooled object leaves the template unchanged, so the same template can
        // seed every later spawn.
        worldObject.copyCollectibleFrom(collectible);
        worldObject.getPosition().set(position);
        return worldObject;
    }
}
