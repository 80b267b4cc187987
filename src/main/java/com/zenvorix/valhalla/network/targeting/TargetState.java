/*
 * Holds the CooldownTracker that TargetManager shares with TargetSelector, plus a Marker.
 */
package com.zenvorix.valhalla.network.targeting;

public final class TargetState {
    Marker placeholder = new Marker();
    public CooldownTracker cooldowns = new CooldownTracker();
}
