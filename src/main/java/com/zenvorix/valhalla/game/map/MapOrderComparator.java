/*
 * Orders maps by sortOrder: non-negative values ascending, then every negative value last and
 * equal to the others. For example 3, -1, 0 sorts to 0, 3, -1.
 */
package com.zenvorix.valhalla.game.map;

import java.util.Comparator;

public final class MapOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final GameMap map1 = (GameMap) o1;
        final GameMap map2 = (GameMap) o2;

        if (map1.sortOrder < 0) {
            return map2.sortOrder < 0 ? 0 : 1;
        } else {
            if (map2.sortOrder >= 0) {
                if (map1.sortOrder > map2.sortOrder) {
                    return 1;
                }
                if (map1.sortOrder == map2.sortOrder) {
                    return 0;
                }
            }
            return -1;
        }
    }
}
