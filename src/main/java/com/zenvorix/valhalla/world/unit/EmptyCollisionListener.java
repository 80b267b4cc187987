/*
 * A CollisionListener whose onCollide has an empty body. Shots reported through it spawn no
 * projectiles and never touch the pool.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

public final class EmptyCollisionListener implements CollisionListener {
    @Override
    public final void onCollide(Player2 wham, float gameTime, ObjectPool<Projectile> pool) {}
}
