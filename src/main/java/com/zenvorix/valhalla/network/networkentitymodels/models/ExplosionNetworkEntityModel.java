/*
 * Carries an explosion's type id, id, position and stateTime over the network; init fills the base
 * fields first, and reset zeroes stateTime after the base reset.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents network model for explosion objects
 */
public class ExplosionNetworkEntityModel extends TypedNetworkEntityModel {

    float stateTime;

    public void init(short typeId, int id, float x, float y, float stateTime) {
        super.init(typeId, id, x, y);
        this.stateTime = stateTime;
    }

    public float getStateTime() {
        return stateTime;
    }

    @Override
    public void reset() {
        super.reset();
        this.stateTime = 0;
    }
}
