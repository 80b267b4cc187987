/*
 * World object with a float value; copyCoinFrom copies the base state first and then the value.
 */
package com.zenvorix.valhalla.world.objects;

public class Coin extends WorldObject {
    public float value;

    public final void copyCoinFrom(Coin otherCoin) {
        super.copyFrom(otherCoin);
        value = otherCoin.value;
    }
}
