/*
 * Hands out team color slots from a fixed table of sixteen libGDX colors, with display names at
 * matching indices. Each instance builds one solid-color drawable per color, so an index from
 * allocateIndex selects COLORS, COLOR_NAMES and drawables together. Allocation state is per
 * instance.
 */
package com.zenvorix.valhalla.pool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

public final class TeamColors {
    public static final String[] COLOR_NAMES = new String[16];
    public static final Color[] COLORS = new Color[16];

    static {
        COLORS[0] = Color.RED;
        COLOR_NAMES[0] = "Red";
        COLORS[1] = Color.BLUE;
        COLOR_NAMES[1] = "Blue";
        COLORS[2] = Color.GREEN;
        COLOR_NAMES[2] = "GREEN";
        COLORS[3] = Color.CYAN;
        COLOR_NAMES[3] = "CYAN";
        COLORS[4] = Color.MAGENTA;
        COLOR_NAMES[4] = "MAGENTA";
        COLORS[5] = Color.MAROON;
        COLOR_NAMES[5] = "MAROON";
        COLORS[6] = Color.ORANGE;
        COLOR_NAMES[6] = "ORANGE";
        COLORS[7] = Color.PINK;
        COLOR_NAMES[7] = "PINK";
        COLORS[8] = Color.OLIVE;
        COLOR_NAMES[8] = "OLIVE";
        COLORS[9] = Color.YELLOW;
        COLOR_NAMES[9] = "YELLOW";
        COLORS[10] = Color.NAVY;
        COLOR_NAMES[10] = "NAVY";
        COLORS[11] = Color.WHITE;
        COLOR_NAMES[11] = "WHITE";
        COLORS[12] = Color.PURPLE;
        COLOR_NAMES[12] = "PURPLE";
        COLORS[13] = Color.LIGHT_GRAY;
        COLOR_NAMES[13] = "LIGHT_GRAY";
        COLORS[14] = Color.TEAL;
        COLOR_NAMES[14] = "TEAL";
        COLORS[15] = Color.BLACK;
        COLOR_NAMES[15] = "BLACK";
    }

    /**
     * Indices already handed out. allocateIndex only ever adds to this list.
     */
    public final List<Integer> usedIndices = new ArrayList<>();

    public final TextureRegionDrawable[] drawables = new TextureRegionDrawable[COLORS.length];

    public TeamColors() {
        for (int i = 0; i < COLORS.length; i++) {
            Color teamColor = COLORS[i];
            // A 1x1 pixmap filled with the color becomes a texture that can be drawn at any size.
            // The pixmap is disposed once the texture is built from it, while the textures stay
            // referenced from drawables.
            Pixmap teamPixMap = new Pixmap(1, 1, Pixmap.Format.RGB565);
            teamPixMap.setColor(teamColor);
            teamPixMap.fill();
            drawables[i] = new TextureRegionDrawable(new TextureRegion(new Texture(teamPixMap)));
            teamPixMap.dispose();
        }
    }

    /**
     * Scans 0 to 15 for the lowest index not in usedIndices, then records and returns it; with 0
     * and 1 used, it returns 2. When all sixteen are taken, the loop leaves -1 and the method
     * returns 15 without recording it, so several teams can share the last color.
     */
    public final int allocateIndex() {
        int value = 0;
        for (int i = 0; i < COLORS.length; i++) {
            if (!usedIndices.contains(i)) {
                value = i;
                break;
            } else {
                value = -1;
            }
        }
        int result;
        if (value != -1) {
            usedIndices.add(value);
            result = value;
        } else {
            result = COLORS.length - 1;
        }
        return result;
    }
}
