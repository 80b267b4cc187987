/*
 * Stands in as a world-updater holder that never runs an updater, because starting and stopping do
 * nothing and getUpdater only passes the base value through.
 */
package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterHolder;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterRunnable;
import com.zenvorix.valhalla.world.unit.Unit;

/**
 * Idle ClientWorldUpdaterHolder
 */
public final class EmptyRound extends ClientWorldUpdaterHolder {

    public EmptyRound() {
    }

    @Override
    public ClientWorldUpdaterRunnable getUpdater() {
        // Since startUpdater here creates nothing, this returns only what the base itself holds.
        return super.getUpdater();
    }

    @Override
    public void stopUpdater() {
        // No updater to stop
    }

    /**
     * Every argument is ignored, so no updater or thread is created by this call.
     */
    @Override
    public void startUpdater(Unit s, GameProvider game, AchievementManager achievementManager, ScreenHolder screenHolder, MapManager mm, boolean impact) {
        // No updater to start
    }
}
