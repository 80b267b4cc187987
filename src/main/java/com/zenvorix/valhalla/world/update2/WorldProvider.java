/*
 * Supplies the current GameWorld; WorldUpdater reads it when stopping the update thread.
 */
package com.zenvorix.valhalla.world.update2;

import com.zenvorix.valhalla.world.update.GameWorld;

public interface WorldProvider {
    GameWorld getWorld();
}
