/*
 * Extends the interpolatable projectile model with velocity and a starting point for projectiles
 * the receiving client produced. init passes angle, typeId, id and position up to
 * InterpolatableProjectileNetworkModel.init, then stores velocity and starting point; reset chains
 * up and zeroes the four added fields.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents the network data model for only the receiving client's produced projectiles
 */
public class PredictableProjectileNetworkModel extends InterpolatableProjectileNetworkModel {

    /**
     * Velocity of shooting
     */
    float velocityX;
    float velocityY;

    /**
     * The starting point of projectile
     */
    float startingPointX;
    float startingPointY;

    /**
     * x and y go to the base position and come before startingPointX and startingPointY; all are
     * floats, so swapping them would store the wrong point without any error.
     */
    public void init(float velocityX, float velocityY, float angle, short typeId, int id, float x, float y, float startingPointX, float startingPointY) {
        super.init(angle, typeId, id, x, y);
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.startingPointX = startingPointX;
        this.startingPointY = startingPointY;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    @Override
    public void reset() {
        super.reset();
        velocityX = 0;
        velocityY = 0;
        startingPointX = 0;
        startingPointY = 0;
    }

    public float getStartingPointX() {
        return startingPointX;
    }

    public float getStartingPointY() {
        return startingPointY;
    }


}
