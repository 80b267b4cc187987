/*
 * Exposes the TargetManager that an implementer holds as its connection.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.network.targeting.TargetManager;

public interface ConnectionHolder {
    TargetManager getConnection();
}
