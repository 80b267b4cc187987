/*
 * Base class for spawners. It holds a position, an angle and a spawn radius, and subclasses
 * implement spawn to produce a world object from the pools.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.WorldObject;

public abstract class SpawnFactory {

    /**
     * Stored by reference, so later changes to the caller's vector also move this spawner.
     */
    public final Vector2 position;
    public final double angle;
    public final float spawnRadius;

    /**
     * A base class for all SpawnFactory's
     */
    public SpawnFactory(Vector2 position, double angle, float spawnRandomness) {
        this.spawnRadius = spawnRandomness;
        this.position = position;
        this.angle = angle;
    }

    public abstract WorldObject spawn(PoolHolder entityPoolHolder);
}
