package com.zenvorix.valhalla.screens;

// Generic screen callback
public interface ScreenListener {
    void onAction();
    /**
     * Like onAction, but carries an index chosen by the caller.
     */
    void onActionIndex(final int i);
}
