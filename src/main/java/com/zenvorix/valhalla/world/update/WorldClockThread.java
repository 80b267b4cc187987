package com.zenvorix.valhalla.world.update;

/**
 * Runs a single onUpdate call on the clock's listener, then ends.
 */
public final class WorldClockThread extends Thread {
    final WorldClock clock;

    public WorldClockThread(WorldClock clock) {
        this.clock = clock;
    }

    @Override
    public final void run() {
        this.clock.updateState.onUpdate();
    }
}
