/*
 * Achievement manager for a player with no backing account. It is built with null and reports
 * itself available. It returns fixed name and id strings, and ignores unlocks, name changes,
 * listeners and submission resets.
 */
package com.zenvorix.valhalla.scenario.race;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.achievements.steam.ScoresListener;

public final class GuestAccount extends AchievementManager {
    public GuestAccount() {
        super(null);
    }

    @Override
    public final void resetSubmitting() {}

    @Override
    public final void unlock(final AchievementType a) {}

    @Override
    public final String getPlayerName() {
        // setPlayerName ignores its argument, so this value never changes.
        return "username";
    }

    @Override
    public final String getPlayerId() {
        return "xxxxx";
    }

    @Override
    public final void setPlayerName(final String newName) {}

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final void setListener(final ScoresListener listener) {}
}
