/*
 * Spawns server objects. Each call takes one from the server object pool, copies the template into
 * it and places it at the spawner position. Angle and spawn radius are both passed to the base as
 * 0.
 */
package com.zenvorix.valhalla.game.spawn.factory;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.pool.PoolHolder;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

public final class ServerObjectSpawner extends SpawnFactory {

    public final ServerObject serverObject;

    public ServerObjectSpawner(Vector2 position, ServerObject serverObject) {
        super(
            position,
            0,
            0
        );
        this.serverObject = serverObject;
    }

    @Override
    public final WorldObject spawn(PoolHolder entityPoolHolder) {
        ServerObject worldObject = entityPoolHolder.serverObjectPool.obtain();
        worldObject.copyServerObjectFrom(serverObject);
        worldObject.getPosition().set(position);
        return worldObject;
    }
}
