/*
 * A Unit built with all four constructor values null, whose setters and start are no-ops, so it
 * acts as a holder that only passes back base values.
 */
package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.screens.Lifecycle;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.PlayerSession;
import com.zenvorix.valhalla.world.unit.Unit;

/**
 * Session holder with null values.
 */
public final class NullSessionState extends Unit {

    public NullSessionState() {
        // Passes null for all four base arguments, and nothing in this class supplies those values
        // later.
        super(null, null, null, null);
    }

    /**
     * setState, setMap and start do nothing, so getState and getMap keep returning whatever
     * the base held from construction.
     */
    @Override
    public void setState(Lifecycle s) {
    }

    @Override
    public PlayerSession getSession() {
        // Returns the session field, which spawnBots assigns directly right after construction.
        return super.getSession();
    }

    @Override
    public void setMap(HostCallbacks callbacks) {
    }

    @Override
    public Integer getLocalPlayerId() {
        return super.getLocalPlayerId();
    }

    @Override
    public void start(SoundManager sm, int count) {
    }

    @Override
    public Lifecycle getState() {
        return super.getState();
    }

    @Override
    public HostCallbacks getMap() {
        return super.getMap();
    }

    @Override
    public ScreenHolder getPath() {
        return super.getPath();
    }
}
