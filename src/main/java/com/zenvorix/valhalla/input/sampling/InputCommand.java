/*
 * Holds one sample of the player's controls: six button flags, the aim rotation, the sample time,
 * a sequence id and a player id, each with a plain getter and setter. It is built either empty or
 * through the full constructor.
 */
package com.zenvorix.valhalla.input.sampling;

/**
 * Represents a player input at a specific time
 * Describes wether a key was pressed or not
 */
public class InputCommand {

    private boolean left = false;
    private boolean right = false;
    private boolean jump = false;
    private boolean jetpack = false;

    private boolean attack = false;
    private boolean dropWeapon = false;

    /**
     * playerId, time and id stay -1 until a setter or the full constructor fills them.
     * CommandSampler sets id and time but never playerId.
     */
    private int playerId = -1;
    private double time = -1;
    private float aimRotation = 0;
    private int id = -1;

    public InputCommand() {
    }

    /**
     * Flags are positional in the order left, right, jump, jetpack, attack, dropWeapon, so callers
     * must keep that order. id and playerId are not set here.
     */
    public InputCommand(boolean left, boolean right, boolean jump, boolean jetpack, boolean attack, boolean dropWeapon, double time, float aimRotation) {
        this.left = left;
        this.right = right;
        this.jump = jump;
        this.jetpack = jetpack;
        this.attack = attack;
        this.dropWeapon = dropWeapon;
        this.time = time;
        this.aimRotation = aimRotation;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isJump() {
        return jump;
    }

    public boolean isJetpack() {
        return jetpack;
    }

    public int getPlayerId() {
        return playerId;
    }

    public double getTime() {
        return time;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public void setJetpack(boolean jetpack) {
        this.jetpack = jetpack;
    }

    public boolean isAttack() {
        return attack;
    }

    public void setAttack(boolean attack) {
        this.attack = attack;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public float getAimRotation() {
        return aimRotation;
    }

    public void setAimRotation(float aimRotation) {
        this.aimRotation = aimRotation;
    }

    public boolean isDropWeapon() {
        return dropWeapon;
    }

    public void setDropWeapon(boolean dropWeapon) {
        this.dropWeapon = dropWeapon;
    }

}
