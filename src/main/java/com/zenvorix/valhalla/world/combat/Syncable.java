/*
 * Callback that ObjectRegistry.syncPlayers runs after aligning its object list with the session.
 */
package com.zenvorix.valhalla.world.combat;

public interface Syncable {
    void sync();
}
