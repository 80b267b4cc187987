package com.zenvorix.valhalla.world.collision;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

/**
 * Callback that creates a shooter's projectile. ObjectRegistry registers the projectile, while
 * EmptyCollisionListener ignores the call.
 */
public interface CollisionListener {

    /**
     * 为玩家生成新的投射物时调用
     * @param shooter 发射投射物的玩家
     * @param gameTime 当前游戏时间
     * @param pool 投射物池
     */
    void onCollide(Player2 shooter, float gameTime, ObjectPool<Projectile> pool);
}
