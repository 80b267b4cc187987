package com.zenvorix.valhalla.world.update;

import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.world.update2.UpdateListener;

/**
 * Timing state for the update loop. lastTimeSeconds starts at the construction wall-clock time in
 * seconds; the other counters start at zero.
 */
public final class WorldClock {
    public double lastTimeSeconds = (double) TimeUtils.millis() / 1000.0D;
    public float accumulatedTime = 0.0F;
    public double tickLength = 0D;
    final UpdateListener updateState;
    public GameWorld world;

    public WorldClock(UpdateListener updateState, GameWorld world) {
        this.updateState = updateState;
        this.world = world;
    }
}
