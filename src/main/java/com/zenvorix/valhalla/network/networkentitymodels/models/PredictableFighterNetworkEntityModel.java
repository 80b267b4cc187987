/*
 * Extends the fighter model with velocity, a grounded flag, health, max health, jetpack fuel and a
 * hurt flag, beyond what FighterNetworkEntityModel holds. init hands the shared fighter arguments
 * to FighterNetworkEntityModel.init, which passes the base ones on to SizedNetworkEntityModel, and
 * then stores the extra fields. reset follows the same chain and clears each added field to zero
 * or false.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents the network data model for receiving client's fighter entity
 * This entity should be used by the client who receives the data only.
 */
public class PredictableFighterNetworkEntityModel extends FighterNetworkEntityModel {


    float velocityX;
    float velocityY;
    boolean grounded;
    float health;
    float maxHealth;
    float jetpackFuel;
    boolean hurt;

    /**
     * The order differs from the parent's: jetpackFuel sits between jetpack and jetpackOn, and
     * velocity, grounded, health, maxHealth and hurt come between facingRight and typeId;
     * jetpackFuel is not passed up.
     */
    public void init(byte state, float stateTime, float aimRotation, short weapon, short jetpack, float jetpackFuel,
                     boolean jetpackOn, float jetpackStateTime, int id, float x, float y, boolean facingRight, float velocityX, float velocityY, boolean grounded, float health, float maxHealth, boolean hurt, short typeId, float width, float height) {
        super.init(state, stateTime, aimRotation, weapon, jetpack, jetpackOn, jetpackStateTime, id, x, y, facingRight, typeId, width, height);
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.grounded = grounded;
        this.health = health;
        this.maxHealth = maxHealth;
        this.jetpackFuel = jetpackFuel;
        this.hurt = hurt;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public boolean isGrounded() {
        return grounded;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getJetpackFuel() {
        return jetpackFuel;
    }

    public boolean isHurt() {
        return hurt;
    }

    @Override
    public void reset() {
        super.reset();
        this.velocityX = 0;
        this.velocityY = 0;
        this.grounded = false;
        // health and maxHealth both return to 0, so a reset instance reports no health rather than
        // full health.
        this.health = 0;
        this.maxHealth = 0;
        this.jetpackFuel = 0;
        this.hurt = false;
    }
}
