package com.zenvorix.valhalla.input.aim;

/**
 * The local player's live input: the desktop and touch handlers write it, the CommandSampler
 * reads it into commands. moveUp is the jetpack, action drops the weapon, aimAngle is in degrees
 * and mouseX/mouseY are the pointer in screen pixels.
 */
public class InputState {
    public boolean moveLeft;
    public boolean moveRight;
    public boolean moveUp;
    public boolean moveDown;
    public boolean jump;
    public boolean fire;
    public boolean action;
    public int mouseX;
    public int mouseY;
    public float aimAngle;
}
