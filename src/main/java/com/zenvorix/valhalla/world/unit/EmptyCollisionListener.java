package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.objects.Player;
import com.zenvorix.valhalla.world.objects.projectiles.Projectile;

/**
 * Listener that does nothing: no projectile is created and the pool is never touched.
 */
public final class EmptyCollisionListener implements CollisionListener {
    @Override
    public final void onCollide(Player wham, float gameTime, ObjectPool<Projectile> pool) {}
}
