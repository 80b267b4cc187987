/*
 * Plain world object for an icon. initIcon sets position, size, sprite id and icon id, first
 * logging a libGDX debug message when the icon id is negative.
 */
package com.zenvorix.valhalla.world.objects;

import com.badlogic.gdx.Gdx;

public class Icon extends WorldObject {
    private static final String TAG = "f";

    @Override
    public final void copyFrom(WorldObject other) {
        super.copyFrom(other);
    }

    public final void initIcon(float x, float y, float width, float height, int spriteId, short iconId) {
        if (iconId < 0) {
            Gdx.app.debug(TAG, "init with icon: ".concat(String.valueOf(iconId)));
        }
        super.setup(x, y, width, height, spriteId, iconId);
    }
}
