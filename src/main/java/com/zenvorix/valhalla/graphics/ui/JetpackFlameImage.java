/*
 * Animated image of a three-frame jetpack flame, where every instance shares one static animation.
 */
package com.zenvorix.valhalla.graphics.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public final class JetpackFlameImage extends AnimatedImage {
    static Animation<TextureRegion> flameAnimation;

    public JetpackFlameImage() {
        super(flameAnimation);
    }

    static {
        // Runs once when the class is first used, before any constructor, so libGDX file access
        // must already be available; at 0.1 seconds per frame, one cycle lasts 0.3 seconds.
        final TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal("sprites/items/jetpackflame.pack"));
        final Array<TextureRegion> regions = Array.with(new TextureRegion[]{textureAtlas.findRegion("jetpackflame1"), textureAtlas.findRegion("jetpackflame2"), textureAtlas.findRegion("jetpackflame3")});
        flameAnimation = new Animation<TextureRegion>(0.1f, regions);
    }
}
