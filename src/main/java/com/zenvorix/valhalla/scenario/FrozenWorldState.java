package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.world.client.ClientFighterWorld;
import com.zenvorix.valhalla.world.client.GameSnapshotHolder;
import com.zenvorix.valhalla.world.client.InputCommandBuffer;
import com.zenvorix.valhalla.world.client.ObjectSyncBuffer;
import com.zenvorix.valhalla.world.client.Player2;
import com.zenvorix.valhalla.world.collision.SpeedProvider;

/**
 * Player session whose update methods do nothing; the speed comes from the given source.
 */
public final class FrozenWorldState extends Player2 {

    SpeedProvider source;

    public FrozenWorldState(SpeedProvider source) {
        // The base is built with nulls, so the forwarding getters below return whatever the base
        // holds for those values.
        super(null, null, null);
        this.source = source;
    }

    /**
     * advance, update, applySnapshot, sendInput, advanceTime and step are all empty. Snapshots and
     * input are dropped, and the session never moves forward on its own.
     */
    @Override
    public void advance(int i) {
    }

    @Override
    public void update(float f) {
    }

    @Override
    public void applySnapshot(GameSnapshot snapshot) {
    }

    @Override
    public void sendInput(float f) {
    }

    @Override
    public void advanceTime(float f) {
    }

    @Override
    public void step() {
    }

    /**
     * The speed is read from source on every call, so source must be non-null for as long as
     * getSpeed is used.
     */
    @Override
    public float getSpeed() {
        return source.getSpeed();
    }

    /**
     * The remaining overrides only forward to Player2.
     */
    @Override
    public void setUpdateThread(Thread thread) {
        super.setUpdateThread(thread);
    }

    @Override
    public boolean isRunning() {
        return super.isRunning();
    }

    @Override
    public Integer getPlayerId() {
        return super.getPlayerId();
    }

    @Override
    public float getTime() {
        return super.getTime();
    }

    @Override
    public void setPlayerId(int i) {
        super.setPlayerId(i);
    }

    @Override
    public GameSnapshotHolder getSnapshotHolder() {
        return super.getSnapshotHolder();
    }

    @Override
    public InputCommandBuffer getCommandBuffer() {
        return super.getCommandBuffer();
    }

    @Override
    public ClientFighterWorld getFighterWorld() {
        return super.getFighterWorld();
    }

    @Override
    public ObjectSyncBuffer getSyncBuffer() {
        return super.getSyncBuffer();
    }

    @Override
    public int getTick() {
        return super.getTick();
    }
}
