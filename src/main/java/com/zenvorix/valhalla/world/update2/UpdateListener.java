/*
 * Single no-argument callback, handed to the world clock and the world updater.
 */
package com.zenvorix.valhalla.world.update2;

public interface UpdateListener {
    void onUpdate();
}
