/*
 * Pairs a SpawnFactory with a copy of its angle taken at construction, so baseValue keeps that
 * value even if the factory's angle later changes.
 */
package com.zenvorix.valhalla.world.objects;

import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;

public final class SourceRef {
    public final SpawnFactory source;
    public double baseValue;

    public SourceRef(SpawnFactory value) {
        this.source = value;
        this.baseValue = value.angle;
    }
}
