/*
 * Orders players for sorting using the coin manager's drop counts and coin definitions, looked up
 * by player name. The constructor pulls both maps from the given game map. compareTo ranks players
 * who have a drop-count entry above those who don't, then compares the coin definition's value.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.objects.Collectible;

import java.util.Map;

public final class PlayerOrder  implements Comparable {
    private GameMap gameMap;
    private String name;
    public short priority;
    private Map<String,Collectible> objects;
    private Map<String,Integer> ranks;


    /**
     * Players with a key in ranks compare greater than players without one. When both have a key,
     * the comparison uses the value of each player's entry in objects; ranks is only checked for
     * the key, never read. When neither has a key, the result is 0. An ascending sort therefore
     * puts unranked players first.
     */
    @Override
    public final int compareTo(Object t) {
        PlayerOrder s = (PlayerOrder) t;
        if (ranks.containsKey(name) && !ranks.containsKey(s.name)) return 1;
        if (!ranks.containsKey(name) && ranks.containsKey(s.name)) return -1;
        if (ranks.containsKey(name) && ranks.containsKey(s.name)) {
            Collectible rank1 = objects.get(name);
            Collectible rank2 = objects.get(s.name);
            if (rank1.value > rank2.value) return 1;
            if (rank1.value < rank2.value) return -1;
            return 0;
        }
        else return 0;
    }

    public PlayerOrder(short priority, String name, GameMap gameMap) {
        this.gameMap=gameMap;
        this.name=name;
        this.priority=priority;
        // The fields hold the coin manager's own map objects, so later changes to those maps
        // affect comparisons made afterwards.
        this.objects = gameMap.mapLoader.coinManager.definitions;
        this.ranks = gameMap.mapLoader.coinManager.dropCounts;
    }

}
