/*
 * Callbacks telling a lookup's caller whether an address was located.
 */
package com.zenvorix.valhalla.network.locator;

public interface LocatorListener {
    void onLocated();
    void onFailure();
}
