// Stand-in for the Steam client and its steamworks4j binding (no Steam client runs on these machines):
// the client is always running in this process; callbacks queued by the other classes are delivered
// by runCallbacks on the caller's thread, as the real binding does.
package com.codedisaster.steamworks;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SteamAPI {
    private static final ConcurrentLinkedQueue<Runnable> callbacks = new ConcurrentLinkedQueue<>();

    public static boolean init() throws SteamException {
        return true;
    }

    public static void runCallbacks() {
        Runnable callback;
        while ((callback = callbacks.poll()) != null) {
            callback.run();
        }
    }

    static void post(Runnable callback) {
        callbacks.add(callback);
    }
}
