/*
 * Spawns creatures. Each call takes one from the game object pool, copies the template creature's
 * fields into it and places it at the spawner position. Spawn radius is fixed at 0.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.WorldObject;

public final class GroundItemSpawner extends SpawnFactory {
    private final Creature target;

    public GroundItemSpawner(Vector2 position, double angle, Creature target) {
        super(position, angle, 0);
        this.target = target;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        Creature worldObject = entityPoolHolder.gameObjectPool.obtain();
        worldObject.copyCreatureFrom(target);
        worldObject.getPosition().set(position);
        return worldObject;
    }
}
