package com.zenvorix.valhalla.game.map;

/**
 * One time bonus of an adventure map: the full bonus for finishing within startTime, falling to
 * none over the grace period (duration). Times are in ms.
 */
public class TimeBonusEntry {
    public final int startTime;
    public final int bonusPoints;
    public final int duration;

    public TimeBonusEntry(int startTime, int bonusPoints, int duration) {
        this.startTime = startTime;
        this.bonusPoints = bonusPoints;
        this.duration = duration;
    }
}
