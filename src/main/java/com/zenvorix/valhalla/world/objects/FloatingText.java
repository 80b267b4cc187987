/*
 * Text placed in the world and tied to a recipient id, as used for score popups. advance ages it
 * and moves it upward until it expires.
 */
package com.zenvorix.valhalla.world.objects;

public class FloatingText extends WorldObject {
    private static final String TAG = "i";
    public String text;
    public int recipientId;
    private float age = 0.0F;

    /**
     * Returns true once the summed age reaches 1.0; otherwise it rises 0.01 per call whatever the
     * delta. Four calls with delta 0.25 rise three times, and the fourth returns true.
     */
    public final boolean advance(float delta) {
        age += delta;
        if (age >= 1.0F) {
            return true;
        }
        position.y += 0.01F;
        return false;
    }

    public final void copyTextFrom(FloatingText other) {
        super.copyFrom(other);
        text = other.text;
        recipientId = other.recipientId;
    }

    public final void initText(int actionId, String text, float x, float y, short iconId, int recipientId) {
        this.text = text;
        this.recipientId = recipientId;
        // The text is given zero width and height.
        super.setup(x, y, 0.0F, 0.0F, actionId, iconId);
    }

    @Override
    public void reset() {
        super.reset();
        text = null;
        age = 0.0F;
    }
}
