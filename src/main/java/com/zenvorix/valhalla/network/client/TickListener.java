package com.zenvorix.valhalla.network.client;

/**
 * Interested listeners for tick events tick is a single state update of the world
 * at a specific moment in game time
 */
public interface TickListener {
    /**
     * Called once per world state update; GameClient advances the map world each time.
     */
    void tick();
}
