/*
 * Exposes the HostCallbacks object that an implementer returns as map.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.host.HostCallbacks;

public interface MapOwner {
     HostCallbacks getMap();
}
