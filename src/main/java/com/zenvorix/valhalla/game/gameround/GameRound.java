package com.zenvorix.valhalla.game.gameround;

public abstract class GameRound {
    public static final int DEFAULT_ROUND_TIME = 10;
    /**
     * Time elapsed in the current game round
     */
    private double currentRoundTime;

    /**
     * Advances the round time
     *
     * @param delta time to add to the round time
     */
    public void update(double delta) {
        // Delta is added as given, with no clamping, so a negative delta moves the round time
        // back.
        currentRoundTime += delta;
    }

    public double getCurrentRoundTime() {
        return currentRoundTime;
    }

    public void setCurrentRoundTime(double currentRoundTime) {
        this.currentRoundTime = currentRoundTime;
    }

    /**
     * Subclasses that override reset call this first, so the round time always goes back to 0.
     */
    public void reset() {
        currentRoundTime = 0;
    }
}
