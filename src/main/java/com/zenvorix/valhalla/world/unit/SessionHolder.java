/*
 * Exposes the PlayerSession an implementer holds, as Unit does.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.world.client.PlayerSession;

public interface SessionHolder {
    PlayerSession getSession();
}
