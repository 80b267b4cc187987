/*
 * Mutable values that ScreenContext's listener callbacks write for the end-of-game screens.
 */
package com.zenvorix.valhalla.ui.endgame;

public final class ViewState {
    public float progress;
    public boolean done = false;
    public int stage;
}
