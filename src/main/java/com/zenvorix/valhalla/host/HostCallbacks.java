/*
 * Notifications for host start and stop, player joins and leaves, and game end.
 */
package com.zenvorix.valhalla.host;

public interface HostCallbacks {
    void onHostStarted();

    void onHostStopped();

    void onPlayerJoined();

    void onPlayerLeft();

    void onGameEnded();
}
