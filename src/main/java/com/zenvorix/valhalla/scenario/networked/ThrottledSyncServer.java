/*
 * World updater that sends snapshots to every connection for a run of ticks, then sends nothing
 * for a run of ticks, and repeats. Each sendUpdates call takes the latest snapshot from the world
 * renderer and frees it back into the pools at the end, whether or not it was sent.
 */
package com.zenvorix.valhalla.scenario.networked;

import com.esotericsoftware.kryonet.Connection;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.network.server.ConnectionProvider;
import com.zenvorix.valhalla.network.server.MessageSender;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.network.worldupdate.FighterMissingException;
import com.zenvorix.valhalla.network.worldupdate.ServerWorldUpdater;
import com.zenvorix.valhalla.network.worldupdate.UpdateException;
import com.zenvorix.valhalla.world.update2.WorldProvider;

public final class ThrottledSyncServer extends ServerWorldUpdater {
    int tickCount = 0;
    int tickLimit = 10;
    int skipCount = 0;
    int skipInterval = 5;

    public ThrottledSyncServer(final MessageSender updater, final WorldProvider world, final GameProvider game, final ConnectionProvider conn, final TargetManager targets) {
        super(updater, world, game, conn, targets);
    }

    @Override
    public final void sendUpdates() throws UpdateException {
        final GameSnapshot snapshot = gameSession.getWorld().renderer.obtainLatest(projectilePool, projectileMapPool, soundPool, entityPool, structurePool, itemPool, serverObjectPool, vehiclePool, effectPool, unitPool, gameFactory, fighterFactory, pickupPool);
        // With tickLimit 10 and skipInterval 5, ticks 1 to 10 are sent and ticks 11 to 15 are
        // withheld. Tick 15 resets both counters, so tick 16 starts a new send run.
        tickCount++;

        // Send to clients for tickLimit ticks, then withhold updates for skipInterval ticks.
        if (tickCount <= tickLimit) {
            for (final Connection con : connectionSource.getConnections()) {
                try {
                    // A missing fighter for one connection is ignored, so the remaining
                    // connections still get this tick's update.
                    worldUpdateSender.sendWorldUpdate(con.getID(), snapshot, soundPool, gameSession.getWorld().game.getGame().getTeams());
                } catch (FighterMissingException ignored) {
                }
            }
        } else {
            skipCount++;
            if (skipCount >= skipInterval) {
                skipCount = 0;
                tickCount = 0;
            }
        }

        // Runs on both branches, so the snapshot obtained at the top is returned to the pools even
        // on withheld ticks.
        gameFactory.freeGameSnapshot(snapshot, fighterFactory, bulletPool, projectilePool, projectileMapPool, soundPool, entityPool, structurePool, itemPool, serverObjectPool, vehiclePool, effectPool, unitPool, pickupPool, spawnPool, spawnEventPool, spawnRulePool);
    }
}
