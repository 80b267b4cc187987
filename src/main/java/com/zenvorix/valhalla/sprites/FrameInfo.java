package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A weapon image in both directions with its size in world units. leftRegion is drawn while the
 * aim points left.
 */
public final class FrameInfo {
    public final TextureRegion leftRegion;
    public final TextureRegion rightRegion;
    public final float width;
    public final float height;

    public FrameInfo(TextureRegion leftRegion, TextureRegion rightRegion, float width, float height) {
        this.leftRegion = leftRegion;
        this.rightRegion = rightRegion;
        this.width = width;
        this.height = height;
    }
}
