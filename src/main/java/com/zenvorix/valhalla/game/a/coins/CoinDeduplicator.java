/*
 * Returns one shared Collectible for coins that are sameAs each other and throws MapException when
 * a new coin is incompatible with a stored one. clear empties the list for the next use.
 */
package com.zenvorix.valhalla.game.a.coins;

import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.world.objects.Collectible;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the known coins in a plain list; not thread-safe.
 */
public final class CoinDeduplicator {
    private List<Collectible> coins = new ArrayList<>();

    public final Collectible deduplicate(Collectible collectible) throws MapException {
        // Entries are scanned in insertion order, and sameAs is tested before compatibleWith. An
        // earlier incompatible entry therefore throws even when a later entry would have matched.
        for(Collectible entry : coins) {
            if(entry.sameAs(collectible)) {
                return entry;
            } else {
                if(!entry.compatibleWith(collectible)) {
                    throw new MapException("coin with same sprite is too different!");
                }
            }
        }

        coins.add(collectible);

        return collectible;
    }

    public final void clear() {
        coins.clear();
    }
}
