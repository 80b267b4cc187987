/*
 * Applies damage by lowering respawnX, the value CollisionHandler treats as health, and records
 * who dealt the hit. For players the shooter id goes into ObjectRegistry.lastAttackers, which
 * CollisionHandler reads to credit the kill at zero health. For spawned characters it goes into
 * spawnManager.spawnCounts.
 */
package com.zenvorix.valhalla.world.combat;

import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.spawn.SpawnManager;

public final class DamageApplier implements DamageSink {
    private final GameProvider game;
    private final ObjectRegistry registry;
    private final SpawnManager spawnManager;

    public DamageApplier(final GameProvider game, final ObjectRegistry registry, final SpawnManager spawnManager) {
        this.game = game;
        this.registry = registry;
        this.spawnManager = spawnManager;
    }

    @Override
    public final void applyDamage(final Player2 player2, final float power, final int shooterId) {
        // no friendly fire between members of the same team
        if (TeamMode.TEAMS == game.getGame().getTeamMode()) {
            for (final Team team : game.getGame().getTeams()) {
                // Any team containing both ids blocks the hit, including a player on a team
                // hitting itself.
                if (team.getPlayers().containsKey(player2.getSpriteId()) && team.getPlayers().containsKey(shooterId)) {
                    return;
                }
            }
        }
        // Health is floored at zero, so 30 minus 45 gives 0. Setting dead and respawnTime starts
        // the timed flag that CollisionHandler clears after 2000 ms.
        final float respawnX = player2.respawnX - power;
        player2.dead = true;
        player2.respawnTime = System.currentTimeMillis();
        player2.respawnX = respawnX < 0 ? 0 : respawnX;
        registry.lastAttackers.put(player2, shooterId);
    }

    @Override
    public final void applyDamage(PlayerCharacter playerCharacter, final float power, final int shooterId) {
        // Spawned characters get no team check and no timed flag.
        final float health = playerCharacter.respawnX - power;
        playerCharacter.respawnX = health < 0 ? 0 : health;
        spawnManager.spawnCounts.put(playerCharacter, shooterId);
    }

}
