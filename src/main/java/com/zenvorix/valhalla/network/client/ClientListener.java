package com.zenvorix.valhalla.network.client;

/**
 * Callback for an interested listener to know about client events
 */
public interface ClientListener {
    /**
     * Receives readable status text, such as the reconnection countdown.
     */
    void showStatus(String s);

    void onClosed();

    void onClosedByError();

    void onShutdown();

    void showMenu();

    void continueGame();
}
