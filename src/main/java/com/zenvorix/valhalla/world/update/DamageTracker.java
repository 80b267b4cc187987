/*
 * Records, for each player sprite id, a map from an attacking explosion's sprite id to the damage
 * amount it dealt. recordDamage overwrites any earlier amount from the same explosion.
 * removeTarget removes an explosion's entries from every player's map. Both maps are plain
 * HashMaps.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DamageTracker {
    final SpeedProvider world;

    List<Integer> playerIds;
    public Map<Integer, Map<Integer, Double>> damageByPlayer;

    public DamageTracker(SpeedProvider world) {
        this.world = world;

        this.playerIds = new ArrayList<>();
        this.damageByPlayer = new HashMap<>();

    }

    final void removeTarget(Explosion target) {
        // Entries are deleted through the iterator, which avoids a ConcurrentModificationException
        // while walking the key set.
        for (Map<Integer, Double> playerDamages : damageByPlayer.values()) {
            Iterator<Integer> playerDamageIterator = playerDamages.keySet().iterator();
            while (playerDamageIterator.hasNext()) {
                int damageSpriteId = playerDamageIterator.next();
                if (damageSpriteId == target.getSpriteId()) {
                    playerDamageIterator.remove();
                }
            }
        }
    }

    public final void recordDamage(Player2 player, Explosion attacker, double amount) {
        // The player must already have an inner map in damageByPlayer; otherwise get returns null
        // and put throws a NullPointerException.
        damageByPlayer.get(player.getSpriteId()).put(attacker.getSpriteId(), amount);
    }
}
