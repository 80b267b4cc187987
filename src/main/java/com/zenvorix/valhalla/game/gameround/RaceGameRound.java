/*
 * Race round state. The round timer always advances on update, and the post-completion timer
 * advances only while someoneHasCompletedTheRace is set. The flag and the finisher id list are
 * independent: adding an id to the list does not set the flag, so callers must update both. reset
 * clears the timers, the flag and the list together.
 */
package com.zenvorix.valhalla.game.gameround;

import java.util.ArrayList;
import java.util.List;

public class RaceGameRound extends GameRound {
    public static final double TIME_TO_WAIT_AFTER_FIRST_COMPLETION = 30.0;

    /**
     * Time elapsed since someone first completed the race
     */
    private double timeSinceRaceWasFirstCompleted = 0;

    /**
     * Indicator for whether any player in the game has finished the race and
     * the waiting time should start counting
     */
    private boolean someoneHasCompletedTheRace = false;

    /**
     * Remembers all player id's who have completed the race
     */
    private List<Integer> playersWhoHaveCompletedMap = new ArrayList<>();

    @Override
    public void update(double delta) {
        super.update(delta);

        // The post-completion timer counts only the updates that run after the flag is set; time
        // before that is not added to it.
        if (someoneHasCompletedTheRace) {
            timeSinceRaceWasFirstCompleted += delta;
        }
    }

    public double getTimeSinceRaceWasFirstCompleted() {
        return timeSinceRaceWasFirstCompleted;
    }

    public void setTimeSinceRaceWasFirstCompleted(double timeSinceRaceWasFirstCompleted) {
        this.timeSinceRaceWasFirstCompleted = timeSinceRaceWasFirstCompleted;
    }

    public boolean isSomeoneHasCompletedTheRace() {
        return someoneHasCompletedTheRace;
    }

    public void setSomeoneHasCompletedTheRace(boolean someoneHasCompletedTheRace) {
        this.someoneHasCompletedTheRace = someoneHasCompletedTheRace;
    }

    public boolean hasWaitingTimeForOthersToFinishPassed() {
        // For example, 29.9 accumulated returns false and 30.0 returns true.
        return this.timeSinceRaceWasFirstCompleted >= TIME_TO_WAIT_AFTER_FIRST_COMPLETION;
    }

    /**
     * Returns the field itself, so callers add finisher ids through this reference.
     */
    public List<Integer> getPlayersWhoHaveCompletedMap() {
        return playersWhoHaveCompletedMap;
    }

    public boolean hasAnyoneCompletedRace() {
        return !this.playersWhoHaveCompletedMap.isEmpty();
    }

    @Override
    public void reset() {
        super.reset();
        this.someoneHasCompletedTheRace = false;
        this.timeSinceRaceWasFirstCompleted = 0;
        // clear empties the same list instance, so a reference taken from the getter stays valid
        // after reset.
        this.playersWhoHaveCompletedMap.clear();
    }
}
