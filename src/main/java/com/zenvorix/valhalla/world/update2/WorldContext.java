/*
 * Holds the target manager and the game world, and serves them through ConnectionHolder and
 * WorldProvider. The WorldUpdater is built in the constructor with this object as its provider, so
 * getWorld returns null until createWorld is called.
 */
package com.zenvorix.valhalla.world.update2;

import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.network.server.CommandBufferHolder;
import com.zenvorix.valhalla.network.targeting.TargetManager;
import com.zenvorix.valhalla.world.unit.ConnectionHolder;
import com.zenvorix.valhalla.world.update.GameWorld;

public final class WorldContext implements ConnectionHolder, WorldProvider {
    public WorldUpdater updater;
    public GameWorld world;

    private final TargetManager targetManager;

    public WorldContext(TargetManager targetManager, UpdateListener listener) {
        this.targetManager = targetManager;
        this.updater = new WorldUpdater(this, listener);
    }

    public final void createWorld(CommandBufferHolder commandBufferHolder, GameProvider gameProvider, SpriteLibrary sprites) {
        // Replaces any earlier world and passes this context to the new one as well.
        this.world = new GameWorld(commandBufferHolder, gameProvider, this, sprites);
    }

    @Override
    public final GameWorld getWorld() {
        return this.world;
    }

    @Override
    public final TargetManager getConnection() {
        return this.targetManager;
    }
}
