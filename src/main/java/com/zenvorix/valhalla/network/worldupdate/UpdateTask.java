/*
 * Timer task body for one update tick. It first records the current thread as ownerThread on the
 * listed pools of the sender and of the updater, then calls sendUpdates. Because the owners are
 * set inside run, they always name the thread the Timer actually uses for this task.
 */
package com.zenvorix.valhalla.network.worldupdate;

import java.util.TimerTask;

/**
 * responsible for the update process
 */
public final class UpdateTask extends TimerTask {
    /**
     * The updater whose pools are bound here and whose sendUpdates runs each tick.
     */
    final ServerWorldUpdater server;

    public UpdateTask(ServerWorldUpdater server) {
        this.server = server;
    }

    @Override
    public final void run() {
        // This must run before sendUpdates, because that call obtains from and frees to these
        // pools on this thread.
        final Thread currentThread = Thread.currentThread();

        WorldUpdateSender worldUpdateSender = server.worldUpdateSender;
        worldUpdateSender.explosionPool.ownerThread = currentThread;
        worldUpdateSender.textPool.ownerThread = currentThread;
        worldUpdateSender.typedPool.ownerThread = currentThread;
        worldUpdateSender.snapshotPool.ownerThread = currentThread;
        worldUpdateSender.fighterPool.ownerThread = currentThread;
        worldUpdateSender.projectilePool.ownerThread = currentThread;
        worldUpdateSender.projectileMapPool.ownerThread = currentThread;
        worldUpdateSender.predictableProjectilePool.ownerThread = currentThread;
        worldUpdateSender.predictableFighterPool.ownerThread = currentThread;
        worldUpdateSender.sizedPool.ownerThread = currentThread;

        ServerWorldUpdater server = this.server;
        server.unitPool.ownerThread = currentThread;
        server.entityPool.ownerThread = currentThread;
        server.itemPool.ownerThread = currentThread;
        server.structurePool.ownerThread = currentThread;
        server.effectPool.ownerThread = currentThread;
        server.vehiclePool.ownerThread = currentThread;
        server.projectilePool.ownerThread = currentThread;
        server.fighterFactory.ownerThread = currentThread;
        server.serverObjectPool.ownerThread = currentThread;
        server.gameFactory.ownerThread = currentThread;
        server.soundPool.ownerThread = currentThread;
        server.projectileMapPool.ownerThread = currentThread;
        server.pickupPool.ownerThread = currentThread;

        // UpdateException is swallowed so one failed tick does not escape run, since any exception
        // thrown from a java.util.Timer task ends the timer's thread.
        try {
            server.sendUpdates();
        }
        catch (UpdateException ignored) {

        }
    }
}
