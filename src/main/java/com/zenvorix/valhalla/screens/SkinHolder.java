/*
 * Wraps one Skin so that screens given the same holder, such as CreditsScreen, share it.
 */
package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class SkinHolder {

    // Shared UI skin
    public Skin skin;
    public SkinHolder(Skin skin) {
        this.skin = skin;
    }
}
