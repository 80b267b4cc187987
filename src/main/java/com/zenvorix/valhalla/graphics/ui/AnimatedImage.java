/*
 * Image actor that plays a looping animation by swapping the region inside its
 * TextureRegionDrawable on each act call, advancing its own elapsed time.
 */
package com.zenvorix.valhalla.graphics.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedImage extends Image {
    private float stateTime = 0.0f;
    protected Animation animation;

    public AnimatedImage(final Animation animation) {
        // Showing the frame at time 0 gives the image a drawable and size before the first act
        // call.
        final TextureRegion textureRegion = (TextureRegion) animation.getKeyFrame(0.0f);
        this.setDrawable(new TextureRegionDrawable(textureRegion));
        this.animation = animation;
    }

    @Override
    public void act(final float delta) {
        // The cast requires the drawable to still be the TextureRegionDrawable set in the
        // constructor.
        final TextureRegionDrawable textureRegionDrawable = (TextureRegionDrawable) this.getDrawable();
        // Looping wraps the time: with three 0.1-second frames, 0.35 seconds shows the first frame
        // again.
        final TextureRegion textureRegion = (TextureRegion) this.animation.getKeyFrame(this.stateTime += delta, true);
        textureRegionDrawable.setRegion(textureRegion);
        super.act(delta);
    }

    /**
     * stateTime is not reset, so the new animation starts from the time already accumulated.
     */
    public final void setAnimation(final Animation animation) {
        this.animation = animation;
    }
}
