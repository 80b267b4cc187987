/*
 * Supplies a GameMap to whoever holds this interface.
 */
package com.zenvorix.valhalla.game.map;

public interface MapProvider {
    GameMap getMap();
}
