/*
 * Receives damage for the two target kinds, each call carrying the attacking player's id.
 */
package com.zenvorix.valhalla.world.combat;

import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;

public interface DamageSink {
    void applyDamage(PlayerCharacter target, float damage, int attackerId);
    void applyDamage(Player2 target, float damage, int attackerId);
}
