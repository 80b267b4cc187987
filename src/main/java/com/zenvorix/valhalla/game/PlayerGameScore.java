/*
 * Tallies one player's points and per-icon counts for enemies killed and collectibles picked up.
 * Each addToScore adds to a running score and raises the count for the object's icon id.
 * getTotalScore sums the two scores, and clear followed by init copies another score in place.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;

import java.util.HashMap;
import java.util.Map;

public class PlayerGameScore {
    private int coinScore;
    private int enemyScore;
    /**
     * Both maps are keyed by icon id and count how many of each were collected or killed.
     */
    private final Map<Short, Integer> numberOfCoinsCollected = new HashMap<>();
    private final Map<Short, Integer> numberOfEnemiesKilled = new HashMap<>();

    /**
     * Copies the two scores but merges the maps with putAll, so entries already present that are
     * missing from `from` survive; call clear first for an exact copy.
     */
    public void init(PlayerGameScore from) {
        this.coinScore = from.coinScore;
        this.enemyScore = from.enemyScore;
        this.numberOfEnemiesKilled.putAll(from.numberOfEnemiesKilled);
        this.numberOfCoinsCollected.putAll(from.numberOfCoinsCollected);
    }

    /**
     * Adds the enemy's variant to enemyScore. For example, two kills of an icon-3 enemy with
     * variant 5 give enemyScore 10 and counts {3=2}.
     */
    public void addToScore(final PlayerCharacter enemy) {
        enemyScore += enemy.variant;
        Integer value = numberOfEnemiesKilled.get(enemy.getIconId());
        if (value == null) {
            numberOfEnemiesKilled.put(enemy.getIconId(), 1);
            return;
        }
        // Integer is immutable, so the incremented value has to be put back into the map.
        value++;
        numberOfEnemiesKilled.put(enemy.getIconId(), value);
    }

    public void addToScore(final Collectible collectible) {
        coinScore += collectible.value;
        Integer value = numberOfCoinsCollected.get(collectible.getIconId());
        if (value == null) {
            numberOfCoinsCollected.put(collectible.getIconId(), 1);
            return;
        }
        value++;
        numberOfCoinsCollected.put(collectible.getIconId(), value);
    }

    public int getTotalEnemiesKilled() {
        int totalEnemiesKilled = 0;
        for (Integer amountOfEnemiesOfID : numberOfEnemiesKilled.values()) {
            totalEnemiesKilled += amountOfEnemiesOfID;
        }
        return totalEnemiesKilled;
    }

    public void clear() {
        coinScore = 0;
        enemyScore = 0;
        numberOfCoinsCollected.clear();
        numberOfEnemiesKilled.clear();
    }

    /**
     * An icon id that was never counted gives 0 instead of null.
     */
    public int getKillsOfEnemyType(Short enemyType) {
        Integer value = numberOfEnemiesKilled.get(enemyType);
        if(value == null){
            return 0;
        }
        return value;
    }

    /**
     * Returns a separate map; the plain getters below return the live maps.
     */
    public Map<Short, Integer> getNumberOfEnemiesKilledCopy() {
        return new HashMap<>(this.numberOfEnemiesKilled);
    }

    public Map<Short, Integer> getNumberOfCoinsCollectedCopy() {
        return new HashMap<>(this.numberOfCoinsCollected);
    }

    public int getCoinScore() {
        return coinScore;
    }

    public int getEnemyScore() {
        return enemyScore;
    }

    public int getTotalScore() {
        return coinScore + enemyScore;
    }

    public Map<Short, Integer> getNumberOfEnemiesKilled() {
        return numberOfEnemiesKilled;
    }

    public Map<Short, Integer> getNumberOfCoinsCollected() {
        return numberOfCoinsCollected;
    }

    public void setCoinScore(int coinScore) {
        this.coinScore = coinScore;
    }

    public void setEnemyScore(int enemyScore) {
        this.enemyScore = enemyScore;
    }
}
