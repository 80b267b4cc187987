/*
 * Round state that adds an intermission timer to the inherited round timer. The inherited update
 * does not advance this timer, so callers must advance it through the setter. reset zeroes both
 * timers.
 */
package com.zenvorix.valhalla.game.gameround;

public class LastManStandingRound extends GameRound {
    private static final String TAG = LastManStandingRound.class.getSimpleName();
    public static final double MAX_INTERMISSION_TIME = 15.0D;

    /**
     * Tracks for how long the game round has been in an intermission state
     */
    private double timeSpentInIntermission = 0.0D;

    public double getTimeSpentInIntermission() {
        return timeSpentInIntermission;
    }

    public void setTimeSpentInIntermission(double timeSpentInIntermission) {
        this.timeSpentInIntermission = timeSpentInIntermission;
    }

    @Override
    public void reset() {
        super.reset();
        this.timeSpentInIntermission = 0.0D;
    }

    /**
     * The check is inclusive: 14.9 returns false, and exactly 15.0 returns true.
     */
    public boolean enoughTimeHasBeenSpentInIntermission() {
        return this.timeSpentInIntermission >= MAX_INTERMISSION_TIME;
    }
}
