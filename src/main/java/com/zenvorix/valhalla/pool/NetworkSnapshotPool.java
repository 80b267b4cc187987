/*
 * Releases a NetworkGameSnapshot and what it owns back to the caller's pools: sounds, fighter
 * models, nested maps of interpolatable projectiles, typed world-object models, predictable
 * projectile models and the optional predictable fighter model, then the snapshot itself.
 * World-object models are passed to WorldObjectPools.freeModel with four model pools rather than
 * dispatched here. The free override throws, so release must go through freeNetworkSnapshot, which
 * calls super.free last.
 */
package com.zenvorix.valhalla.pool;

import com.zenvorix.valhalla.WorldObjectPools;
import com.zenvorix.valhalla.network.networkentitymodels.models.ExplosionNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.FighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.InterpolatableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableFighterNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.PredictableProjectileNetworkModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.SizedNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TextNetworkEntityModel;
import com.zenvorix.valhalla.network.networkentitymodels.models.TypedNetworkEntityModel;
import com.zenvorix.valhalla.world.SoundWithPosition;

import java.util.Map;

public abstract class NetworkSnapshotPool extends ObjectPool {
    public NetworkSnapshotPool() { super(NetworkGameSnapshot.class); }

    public final void freeNetworkSnapshot(NetworkGameSnapshot obj, ObjectPool<SoundWithPosition> sndWithPosPool,
                                          ObjectPool<FighterNetworkEntityModel> fighterNetworkEntityPool,
                                          ObjectPool<InterpolatableProjectileNetworkModel> interpProjectilePool,
                                          ObjectPool<Map<Integer, InterpolatableProjectileNetworkModel>> interpProjectileMapPool,
                                          ObjectPool<ExplosionNetworkEntityModel> explosionPool,
                                          ObjectPool<TextNetworkEntityModel> textPool,
                                          ObjectPool<TypedNetworkEntityModel> typedNetworkPool,
                                          ObjectPool<PredictableProjectileNetworkModel> predProjectileModelPool,
                                          ObjectPool<PredictableFighterNetworkEntityModel> predFighterModelPool,
	                                      ObjectPool<SizedNetworkEntityModel> sizedNetworkEntityPool) {
        for (SoundWithPosition s : obj.getSoundWithPositionList()) {
            sndWithPosPool.free(s);
        }
        for (FighterNetworkEntityModel f : obj.getFighters()) {
            fighterNetworkEntityPool.free(f);
        }
        // Each inner map is emptied and pooled. Afterwards the outer map is cleared as well, so
        // the snapshot no longer points at maps that a later obtain may hand out and fill.
        for (Map<Integer, InterpolatableProjectileNetworkModel> value : obj.getProjectilesProducedByOthers().values()) {
            for (InterpolatableProjectileNetworkModel ip : value.values()) {
                interpProjectilePool.free(ip);
            }
            value.clear();
            interpProjectileMapPool.free(value);
        }
        obj.getProjectilesProducedByOthers().clear();
        // freeModel receives the explosion, text, typed and sized pools, and picks the pool for
        // each model itself.
        for (TypedNetworkEntityModel next : obj.getWorldObjects()) {
            WorldObjectPools.freeModel(next, explosionPool, textPool, typedNetworkPool, sizedNetworkEntityPool);
        }
        for (PredictableProjectileNetworkModel next : obj.getProjectilesProducedByReceivingClient()) {
            predProjectileModelPool.free(next);
        }
        // A snapshot holds one predictable fighter model and it can be null. The list entries
        // above are freed without any null check.
        PredictableFighterNetworkEntityModel p = obj.getPredictableFighterNetworkEntityModel();
        if (p != null) {
            predFighterModelPool.free(p);
        }
        // super.free bypasses the throwing override. Because this class extends the raw
        // ObjectPool, that override takes Object.
        super.free(obj);
    }

    @Override
    public void free(Object obj) {
        throw new IllegalAccessError("don't call this method directly, call freeFighter instead");
    }
}
