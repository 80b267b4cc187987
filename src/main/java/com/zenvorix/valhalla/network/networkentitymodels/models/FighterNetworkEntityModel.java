/*
 * Adds a fighter's state byte, stateTime, aim rotation, weapon and jetpack ids, jetpack activity
 * and timing, and facing direction to the sized typed base model. init passes typeId, id, position
 * and size up to SizedNetworkEntityModel before storing these fields. reset runs the base reset
 * and then returns every added field to zero or false, so a reused instance keeps nothing from
 * earlier data.
 */
package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Represents the network data model for fighters
 */
public class FighterNetworkEntityModel extends SizedNetworkEntityModel {

    byte state;
    float stateTime;
    float aimRotation;
    short weapon;
    short jetpack;
    boolean jetpackOn;
    float jetpackStateTime;
    boolean facingRight;

    /**
     * The parameter order differs from the base init: id, x and y sit among the fighter values,
     * and typeId, width and height come last, so callers must follow this exact order.
     */
    public void init(byte state, float stateTime, float aimRotation, short weapon, short jetpack,
                     boolean jetpackOn, float jetpackStateTime, int id, float x, float y, boolean facingRight, short typeId, float width, float height) {
        super.init(typeId, id, x, y, width, height);
        this.state = state;
        this.stateTime = stateTime;
        this.aimRotation = aimRotation;
        this.weapon = weapon;
        this.jetpack = jetpack;
        this.jetpackOn = jetpackOn;
        this.jetpackStateTime = jetpackStateTime;
        this.facingRight = facingRight;
    }

    public byte getState() {
        return state;
    }

    public float getStateTime() {
        return stateTime;
    }

    public float getAimRotation() {
        return aimRotation;
    }

    public short getWeapon() {
        return weapon;
    }

    public short getJetpack() {
        return jetpack;
    }

    public boolean isJetpackOn() {
        return jetpackOn;
    }

    public float getJetpackStateTime() {
        return jetpackStateTime;
    }

    public boolean isFacingRight() {
        return facingRight;
    }

    @Override
    public void reset() {
        super.reset();
        state = 0;
        stateTime = 0;
        aimRotation = 0;
        weapon = 0;
        jetpack = 0;
        jetpackOn = false;
        jetpackStateTime = 0;
        facingRight = false;
    }
}
