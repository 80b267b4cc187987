/*
 * Creates a launched Explosion: takes the next id from IdGenerator, obtains a pooled instance and
 * passes all settings to launch. The result is returned without being added to any world
 * collection.
 */
package com.zenvorix.valhalla.world.objects;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.ids.IdGenerator;

public final class ProjectileFactory {
    public static Explosion spawnProjectile(Vector2 point, float speed,
                                             double size, double range, double gravity, int bounces,
                                             double damage, ObjectPool<Explosion> projectilePool) {
        int id = IdGenerator.nextId();
        Explosion p = projectilePool.obtain();
        p.launch(point, speed, size, range, gravity, bounces, id, damage);
        return p;
    }
}
