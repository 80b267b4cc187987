package com.zenvorix.valhalla.loading;

/**
 * Listens for clicks on the back button (on the Android device).
 */
public interface BackListener {
    void onBack();
}
