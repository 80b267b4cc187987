/*
 * World object carrying an int value, an enabled flag and a short kind on top of the shared
 * WorldObject state. initCollectible centres it on a tile location. reset returns it to sentinel
 * values for pooling, and sameAs and compatibleWith compare two instances.
 */
package com.zenvorix.valhalla.world.objects;

import com.badlogic.gdx.math.Vector2;

public class Collectible extends WorldObject {
    public int value;
    public boolean enabled;
    public short kind;

    public final void copyCollectibleFrom(Collectible otherCollectible) {
        super.copyFrom(otherCollectible);
        value = otherCollectible.value;
        enabled = otherCollectible.enabled;
        kind = otherCollectible.kind;
    }

    public final void initCollectible(Vector2 tileLocation, float width, float height, short iconId, int value, boolean enabled, short type) {
        // Width and height are scaled by 0.0625 and the object is centred on tileLocation. Width
        // 16 at x 5 gives model width 1 and x 4.5. The sprite id is set to -1.
        float modelHeight = height * 0.0625F;
        float modelWidth = width * 0.0625F;
        float x = tileLocation.x - modelWidth / 2.0F;
        float y = tileLocation.y - modelHeight / 2.0F;
        super.init(x, y, 0.0F, 0, 0, 0, x, y, modelWidth, modelHeight, -1, iconId);
        stateTime = 0.0F;
        this.value = value;
        this.enabled = enabled;
        this.kind = type;
    }

    @Override
    public void reset() {
        super.reset();
        stateTime = 0.0F;
        // -1 for value and kind marks an instance that has been reset and not yet initialised.
        value = -1;
        enabled = false;
        kind = -1;
    }

    @Override
    public final float getStateTime() {
        return stateTime;
    }

    @Override
    public final void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    /**
     * Compares size, kind, enabled, value and icon id but not position or velocity, so two objects
     * at different places can match.
     */
    public final boolean sameAs(Collectible otherCollectible) {
        return otherCollectible.size.equals(getSize()) &&
                otherCollectible.kind == this.kind &&
                otherCollectible.enabled == this.enabled &&
                otherCollectible.value == this.value &&
                otherCollectible.iconId == this.iconId;
    }

    /**
     * False only when both share an icon id but hold different values. Icon 3 with values 10 and
     * 20 gives false; icons 3 and 4 give true whatever the values.
     */
    public final boolean compatibleWith(Collectible otherCollectible) {
        return otherCollectible.iconId != this.iconId || otherCollectible.value == this.value;
    }
}
