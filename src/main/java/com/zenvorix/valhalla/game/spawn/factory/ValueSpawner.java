/*
 * Spawns coins. Each call takes one from the effect pool, copies the template coin into it and
 * places it at the spawner position.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.WorldObject;

public final class ValueSpawner extends SpawnFactory {
    private final Coin target;
    private final float speed;

    public ValueSpawner(Vector2 position, double angle, Coin target, float speed) {
        super(position, angle, 0);
        this.target = target;
        this.speed = speed;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        Coin worldObject = entityPoolHolder.effectPool.obtain();
        worldObject.copyCoinFrom(target);
        worldObject.getPosition().set(position);
        // Runs after copyCoinFrom, so the speed given at construction replaces whatever value the
        // template coin held.
        worldObject.value = speed;
        return worldObject;
    }
}
