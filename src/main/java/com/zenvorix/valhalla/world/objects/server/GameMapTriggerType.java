package com.zenvorix.valhalla.world.objects.server;

/**
 * What a map trigger does to the player who touches it; the map property trigger_type names one.
 */
public enum GameMapTriggerType {
    WIN, TELEPORT, CHECKPOINT, LOSE_JETPACK, LOSE_GUN, DIE
}
