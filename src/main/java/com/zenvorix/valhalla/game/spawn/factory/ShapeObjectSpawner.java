/*
 * Spawns weapon objects. Each call takes one from the scene object pool, copies the template
 * weapon into it and sets its position to the spawner's. Spawn radius is fixed at 0.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public final class ShapeObjectSpawner extends SpawnFactory {
    private final WeaponObject weapon;

    public ShapeObjectSpawner(Vector2 position, double angle, WeaponObject weapon) {
        super(position, angle, 0);
        this.weapon = weapon;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        WeaponObject worldObject = entityPoolHolder.sceneObjectPool.obtain();
        worldObject.copyWeaponFrom(weapon);
        worldObject.getPosition().set(position);
        return worldObject;
    }
}
