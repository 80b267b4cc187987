/*
 * Supplies the client session; GameHost returns its own GameClient here.
 */
package com.zenvorix.valhalla.host.setup;

import com.zenvorix.valhalla.network.client.GameClient;

public interface SessionSource {
    GameClient getSession();
}
