/*
 * Creates a new Texture from an image file on every call and wraps the whole texture in a
 * drawable; nothing here disposes that texture.
 */
package com.zenvorix.valhalla.game.map;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public final class ThumbnailLoader {
    public static TextureRegionDrawable loadThumbnail(FileHandle fileHandle) {
        final Texture texture = new Texture(fileHandle);
        return new TextureRegionDrawable(new TextureRegion(texture));
    }
}
