package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.world.client.ClientFighterWorld;
import com.zenvorix.valhalla.world.client.GameSnapshotHolder;
import com.zenvorix.valhalla.world.client.InputCommandBuffer;
import com.zenvorix.valhalla.world.client.ObjectSyncBuffer;
import com.zenvorix.valhalla.world.client.PlayerSession;
import com.zenvorix.valhalla.world.collision.SpeedProvider;

/**
 * Player session whose update methods do nothing; the speed comes from the given source.
 */
public final class FrozenWorldState extends PlayerSession {

    SpeedProvider source;

    public FrozenWorldState(SpeedProvider source) {
        // The base is built with nulls, so the forwarding getters below return whatever the base
        // holds for those values.
        super(null, null, null);
        this.source = source;
    }

    /**
     * updateInterpolation and applySnapshot are empty. Snapshots are dropped, and the session
     * never moves forward on its own.
     */
    @Override
    public void updateInterpolation(float f) {
    }

    @Override
    public void applySnapshot(GameSnapshot snapshot) {
    }

    /**
     * The time is read from source on every call, so source must be non-null for as long as
     * getSimulationTime is used.
     */
    @Override
    public float getSimulationTime() {
        return source.getSimulationTime();
    }

    /**
     * The remaining overrides only forward to PlayerSession.
     */
    @Override
    public void setThread(Thread thread) {
        super.setThread(thread);
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public Integer getLocalPlayerId() {
        return super.getLocalPlayerId();
    }

    @Override
    public float getElapsedTime() {
        return super.getElapsedTime();
    }

    @Override
    public void setLocalPlayerId(int i) {
        super.setLocalPlayerId(i);
    }

    @Override
    public GameSnapshotHolder getSnapshotHolder() {
        return super.getSnapshotHolder();
    }

    @Override
    public InputCommandBuffer getInputCommandBuffer() {
        return super.getInputCommandBuffer();
    }

    @Override
    public ClientFighterWorld getFighterWorld() {
        return super.getFighterWorld();
    }

    @Override
    public ObjectSyncBuffer getObjectSyncBuffer() {
        return super.getObjectSyncBuffer();
    }

    @Override
    public int getCurrentRoundId() {
        return super.getCurrentRoundId();
    }
}
