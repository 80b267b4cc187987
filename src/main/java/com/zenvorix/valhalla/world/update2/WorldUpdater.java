/*
 * Stops the update thread and resets the world it ran. The thread field is set by other code.
 */
package com.zenvorix.valhalla.world.update2;

public class WorldUpdater {
    private static final String TAG = "d";

    public final WorldProvider provider;
    public UpdateThread thread;
    public UpdateListener listener;

    WorldUpdater(WorldProvider provider, UpdateListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    /**
     * Clears the thread's running flag, then checks once a second whether it has finished, giving
     * up with an exception after 500 tries. Once the thread has finished, the world's objects are
     * cleared, the round is restarted and the thread is set to null, which ends the wait. For
     * example, a thread that finishes after 3 s causes three sleeps before the cleanup runs.
     */
    public final void stopAndWait() {
        if (this.thread != null) {
            UpdateThread thread = this.thread;
            thread.running = false;
            int n = 0;
            while (this.thread != null) {
                if (!this.thread.finished) {
                    if (++n > 500) {
                        throw new RuntimeException("waited too long for updater to finish...");
                    }
                    try {
                        Thread.sleep(1000L);
                        continue;
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                        continue;
                    }
                }
                // The cleanup runs only after finished is set, so it never overlaps a running
                // step.
                this.provider.getWorld().clearObjects();
                this.provider.getWorld().worldSettings.restartRound();
                this.thread = null;
            }
        }
    }
}
