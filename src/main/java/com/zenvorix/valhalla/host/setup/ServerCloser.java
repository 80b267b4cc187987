/*
 * A thread that stops a KryoNet server off the calling thread and logs how many milliseconds the
 * stop took. A NullPointerException during stop is printed rather than propagated, so the timing
 * is still logged.
 */
package com.zenvorix.valhalla.host.setup;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Server;

/**
 * Runs on a separate thread, to cleanly close the server.
 */
public final class ServerCloser extends Thread {
    private final Server server;

    public ServerCloser(final Server networkServer) {
        server = networkServer;
    }

    @Override
    public void run() {
        final long start = System.currentTimeMillis();
        try {
            server.stop();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final long stop = System.currentTimeMillis();
        Gdx.app.debug("ServerCloserThread", "time spent closing: " + (stop - start));
    }
}
