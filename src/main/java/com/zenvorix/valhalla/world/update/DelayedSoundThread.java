/*
 * Waits two seconds on its own thread, then adds a fixed sound id to the world's sequencer through
 * its sound pool. If the wait is interrupted, the exception is printed and the sound is still
 * added.
 */
package com.zenvorix.valhalla.world.update;

public final class DelayedSoundThread extends Thread {
    final GameWorld gameWorld;

    public DelayedSoundThread(GameWorld gameWorld) {
        this.gameWorld = gameWorld;
    }

    @Override
    public final void run() {
        super.run();

        try {
            sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.gameWorld.idGenerator.addSound(9005, this.gameWorld.soundPool);
    }
}
