/*
 * Static helpers that move world objects and network entity models in and out of typed object
 * pools. freeObject and freeModel pick a pool by testing the runtime type in a fixed order and
 * call free on it. copyObject obtains a fresh instance from the matching pool and fills it with
 * that type's own copy method. freeObject accepts the same eight world object types that
 * copyObject produces.
 */
package com.zenvorix.valhalla;

import com.zenvorix.valhalla.network.networkentitymodels.models.ExplosionNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.SizedNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TextNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public class WorldObjectPools {
    private static final String TAG = "b";
    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private WorldObjectPools() {}

    /**
     * Types are tested in the order written, and the first match decides the pool. A null object
     * fails every instanceof test and reaches the else branch, where object.getClass() throws
     * NullPointerException rather than IllegalArgumentException.
     */
    public static void freeObject(WorldObject object,
                                  ObjectPool<Explosion> projectilePool,
                                  ObjectPool<FloatingText> textPool,
                                  ObjectPool<Icon> iconPool,
                                  ObjectPool<Coin> coinPool,
                                  ObjectPool<WeaponObject> weaponObjectPool,
                                  ObjectPool<Creature> creaturePool,
                                  ObjectPool<ServerObject> serverObjectPool,
                                  ObjectPool<Collectible> collectiblePool) {
        if (object instanceof Explosion) {
            projectilePool.free((Explosion)object);
        } else if (object instanceof Icon) {
            iconPool.free((Icon) object);
        } else if (object instanceof Coin) {
            coinPool.free((Coin) object);
        } else if (object instanceof WeaponObject) {
            weaponObjectPool.free((WeaponObject) object);
        } else if (object instanceof Creature) {
            creaturePool.free((Creature) object);
        } else if (object instanceof ServerObject) {
            serverObjectPool.free((ServerObject) object);
        } else if (object instanceof FloatingText) {
            textPool.free((FloatingText) object);
        } else if (object instanceof Collectible) {
            collectiblePool.free((Collectible) object);
        } else {
            // Any WorldObject outside the eight listed types is rejected rather than dropped, so a
            // new subtype needs its own branch and pool here.
            throw new IllegalArgumentException("invalid object type " + object.getClass());
        }
    }

    /**
     * Unlike freeObject this never throws: a model that is not an explosion, text or sized model,
     * including a plain TypedNetworkEntityModel or null, goes to typedNetworkEntityModelPool.
     */
    public static void freeModel(TypedNetworkEntityModel model,
                                 ObjectPool<ExplosionNetworkEntityModel> explosionNetworkEntityModelPool,
                                 ObjectPool<TextNetworkEntityModel> textNetworkEntityModelPool,
                                 ObjectPool<TypedNetworkEntityModel> typedNetworkEntityModelPool,
                                 ObjectPool<SizedNetworkEntityModel> sizedNetworkEntityModelPool) {
        if (model instanceof ExplosionNetworkEntityModel) {
            explosionNetworkEntityModelPool.free((ExplosionNetworkEntityModel)model);
        } else if (model instanceof TextNetworkEntityModel) {
            textNetworkEntityModelPool.free((TextNetworkEntityModel) model);
        } else if (model instanceof SizedNetworkEntityModel) {
            sizedNetworkEntityModelPool.free((SizedNetworkEntityModel) model);
        } else {
            typedNetworkEntityModelPool.free(model);
        }
    }

    /**
     * The result comes from a pool, not from new, and is filled by the matching copy method; the
     * caller gets it back typed as WorldObject. WeaponObject is tested first here, while
     * freeObject tests Explosion first.
     */
    public static WorldObject copyObject(WorldObject object,
                                         ObjectPool<Creature> creaturePool,
                                         ObjectPool<Explosion> projectilePool,
                                         ObjectPool<Coin> coinPool,
                                         ObjectPool<ServerObject> serverObjectPool,
                                         ObjectPool<FloatingText> textPool,
                                         ObjectPool<Icon> iconPool,
                                         ObjectPool<WeaponObject> weaponPool,
                                         ObjectPool<Collectible> collectiblePool) {
        WorldObject copy;
        if (object instanceof WeaponObject) {
            copy = weaponPool.obtain();
            ((WeaponObject)copy).copyWeaponFrom((WeaponObject) object);
        } else if (object instanceof Explosion) {
            copy = projectilePool.obtain();
            ((Explosion)copy).copyProjectileFrom((Explosion) object);
        } else if (object instanceof Coin) {
            copy = coinPool.obtain();
            ((Coin)copy).copyCoinFrom((Coin) object);
        } else if (object instanceof Icon) {
            copy = iconPool.obtain();
            // Icons must carry an icon id of zero or more; an id such as -1 raises
            // IllegalStateException instead of copying.
            if (object.getIconId() < 0) {
                throw new IllegalStateException("copying worldobject with invalid icon id" + object.getIconId());
            }
            ((Icon)copy).copyFrom((Icon) object);
        } else if (object instanceof Creature) {
            copy = creaturePool.obtain();
            ((Creature) copy).copyCreatureFrom((Creature)object);
        } else if (object instanceof ServerObject) {
            copy = serverObjectPool.obtain();
            ((ServerObject) copy).copyServerObjectFrom((ServerObject) object);
        } else if (object instanceof FloatingText) {
            copy = textPool.obtain();
            ((FloatingText) copy).copyTextFrom((FloatingText) object);
        } else if (object instanceof Collectible) {
            copy = collectiblePool.obtain();
            ((Collectible) copy).copyCollectibleFrom((Collectible) object);
        } else {
            // Unsupported types, including a null object (which fails every instanceof test), end
            // here with a RuntimeException.
            throw new RuntimeException("unsupported world object type!");
        }
        return copy;
    }
}
