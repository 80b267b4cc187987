/*
 * Holds per-unit client state and serves it through the holder interfaces it implements. That
 * state is the host callbacks, sprite library, game provider, a ScreenHolder and, once started, a
 * PlayerSession. start must run before getLocalPlayerId, which reads through the session. state
 * stays null until setState is called.
 */
package com.zenvorix.valhalla.world.unit;

import com.zenvorix.valhalla.screens.Lifecycle;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.LocalIdProvider;
import com.zenvorix.valhalla.world.client.PlayerSession;

public class Unit implements MapOwner, SessionHolder, StateHolder, LocalIdProvider {
    public PlayerSession session;
    private Lifecycle state;
    private SpriteLibrary assets;
    private HostCallbacks map;
    private ScreenHolder screenHolder;
    private final GameProvider game;

    public Unit(HostCallbacks hostCallbacks, VolumeListener vol, SpriteLibrary sprites, GameProvider gameProvider) {
        assets = sprites;
        map = hostCallbacks;
        // The ScreenHolder is built once here from the volume listener, and getPath later returns
        // it.
        screenHolder = new ScreenHolder(vol);
        game = gameProvider;
    }

    public void start(SoundManager soundManager, int localPlayerSpriteId) {
        // Each call builds a new PlayerSession from the stored game, the sound manager and the
        // sprite library, replacing any earlier session. It then records the local player's sprite
        // id in the new session.
        session = new PlayerSession(game, soundManager, assets);
        session.setLocalPlayerId(localPlayerSpriteId);
    }

    @Override
    public PlayerSession getSession() {
        return session;
    }

    @Override
    public Integer getLocalPlayerId() {
        return session.getLocalPlayerId();
    }

    @Override
    public Lifecycle getState() {
        return state;
    }

    public void setState(Lifecycle s) {
        state = s;
    }

    @Override
    public HostCallbacks getMap() {
        return map;
    }

    public void setMap(HostCallbacks h) {
        map = h;
    }

    public ScreenHolder getPath() {
        return screenHolder;
    }
}
