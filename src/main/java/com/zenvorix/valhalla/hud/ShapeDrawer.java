/*
 * Holds the session, the ShapeRenderer that GameHud creates and shares, and the touch controls;
 * the constructor only stores them.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.world.unit.SessionHolder;

public final class ShapeDrawer {

    public SessionHolder world;
    public ShapeRenderer renderer;
    public final TouchControls touchControls;

    public ShapeDrawer(final SessionHolder world, final ShapeRenderer renderer, final TouchControls touchControls) {
        this.world = world;
        this.renderer = renderer;
        this.touchControls = touchControls;
    }
}
