/*
 * Exposes an implementer's current Lifecycle state, as Unit does.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.screens.Lifecycle;

public interface StateHolder {
    Lifecycle getState();
}
