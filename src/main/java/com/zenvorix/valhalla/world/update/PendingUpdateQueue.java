/*
 * Collects player-id remappings from old id to new id and applies them in one batch. flushUpdates
 * holds the map's lock while it replaces each id in the game session and moves that id's score,
 * then empties the map. Writers that synchronize on updates wait for a running flush to finish.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.world.events.effects.ScoreTracker;

import java.util.HashMap;
import java.util.Map;

public final class PendingUpdateQueue {
    public final Map<Integer, Integer> updates = new HashMap<>();

    public final void flushUpdates(GameProvider gameProvider) {
        synchronized (updates) {
            for (final Integer oldUID : updates.keySet()) {
                final Integer newUID = updates.get(oldUID);
                gameProvider.getGame().replacePlayerId(oldUID, newUID);
                ScoreTracker.reassignScore(oldUID, newUID, gameProvider);
            }
            updates.clear();
        }
    }
}
