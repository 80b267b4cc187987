/*
 * Adds a shoot angle to the typed base model for projectiles; init sends typeId, id and position
 * to the base first, and reset zeroes the angle.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Model for non predictable network entity projectiles
 */
public class InterpolatableProjectileNetworkModel extends TypedNetworkEntityModel {

    /**
     * Shoot direction angle
     */
    float angle;

    public void init(float angle, short typeId, int id, float x, float y) {
        super.init(typeId, id, x, y);
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public void reset() {
        super.reset();
        angle = 0;
    }
}
