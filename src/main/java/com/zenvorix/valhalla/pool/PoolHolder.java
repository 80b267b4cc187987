/*
 * Bundles five object pools so they can be passed around as one value, with the references fixed
 * at construction.
 */
package com.zenvorix.valhalla.pool;

import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public final class PoolHolder {
    public final ObjectPool<ServerObject> serverObjectPool;
    /**
     * Field names do not follow element types: sceneObjectPool holds WeaponObject, gameObjectPool
     * holds Creature, effectPool holds Coin and baseObjectPool holds Collectible. Choose a pool by
     * its type, not its name.
     */
    public final ObjectPool<WeaponObject> sceneObjectPool;
    public final ObjectPool<Creature> gameObjectPool;
    public final ObjectPool<Coin> effectPool;
    public final ObjectPool<Collectible> baseObjectPool;

    public PoolHolder(ObjectPool<ServerObject> serverObjectPool, ObjectPool<WeaponObject> sceneObjectPool,
                      ObjectPool<Creature> gameObjectPool, ObjectPool<Coin> effectPool,
                      ObjectPool<Collectible> baseObjectPool) {
        this.serverObjectPool = serverObjectPool;
        this.sceneObjectPool = sceneObjectPool;
        this.gameObjectPool = gameObjectPool;
        this.effectPool = effectPool;
        this.baseObjectPool = baseObjectPool;
    }
}
