/*
 * Implements every host callback as an empty method, so host events reach it and are dropped.
 */
package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.host.HostCallbacks;

/**
 * NoOpListener for Bots.
 */
public final class NoOpListener implements HostCallbacks {

    /**
     * Package-private holder for the bot's client, which spawnBots sets and then uses to connect
     * and request a team.
     */
    GameClient connection;

    @Override
    public void onHostStarted() {

    }

    @Override
    public void onHostStopped() {

    }

    @Override
    public void onPlayerJoined() {

    }

    @Override
    public void onGameEnded() {

    }

    @Override
    public void onPlayerLeft() {

    }
}
