/*
 * Holds one VolumeListener, passed to the constructor and kept in the public controller field.
 */
package com.zenvorix.valhalla.ui.endgame;

import com.zenvorix.valhalla.screen.game.VolumeListener;

public class ScreenHolder {

    public VolumeListener controller;
    public static final String TAG = "e";

    public ScreenHolder(VolumeListener volumeListener) {
        this.controller = volumeListener;
    }
}
