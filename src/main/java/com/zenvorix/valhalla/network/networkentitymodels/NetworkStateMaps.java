/*
 * Translates fighter states to the small integer ids sent over the network and back, using two
 * static lookup tables that are filled once when the class loads and must stay exact inverses of
 * each other.
 */
package com.zenvorix.valhalla.network.networkentitymodels;

import com.zenvorix.valhalla.world.objects.Player2;

import java.util.HashMap;
import java.util.Map;

public final class NetworkStateMaps {
    /**
     * The sending side maps seven states to 0 through 6; for a state absent from this map, get
     * returns null.
     */
    public static final Map<Player2.PlayerState, Integer> stateToId;
    public static final Map<Integer, Player2.PlayerState> idToState;

    static {
        stateToId = new HashMap<Player2.PlayerState, Integer>();
        stateToId.put(Player2.PlayerState.Dead, 0);
        stateToId.put(Player2.PlayerState.Falling, 1);
        stateToId.put(Player2.PlayerState.Jumping, 2);
        stateToId.put(Player2.PlayerState.Respawning, 3);
        stateToId.put(Player2.PlayerState.Standing, 4);
        stateToId.put(Player2.PlayerState.Walking, 5);
        stateToId.put(Player2.PlayerState.Fidget, 6);
        idToState = new HashMap<Integer, Player2.PlayerState>();
        idToState.put(0, Player2.PlayerState.Dead);
        idToState.put(1, Player2.PlayerState.Falling);
        idToState.put(2, Player2.PlayerState.Jumping);
        idToState.put(3, Player2.PlayerState.Respawning);
        idToState.put(4, Player2.PlayerState.Standing);
        idToState.put(5, Player2.PlayerState.Walking);
        idToState.put(6, Player2.PlayerState.Fidget);
    }
}
