/*
 * Callback run when a player touches a trigger object; what the boolean result means is left to
 * the implementation.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

public interface EventPredicate {
    boolean handle(ServerObject serverX, Player2 player2);
}
