/*
 * Lists the game modes with their display names and says which team modes each one allows.
 * getPossibleTeamModes builds the allowed set and isTeamModeAllowed searches it. equalsName and
 * toString work on the display name, not the constant name.
 */
package com.zenvorix.valhalla.game;

import java.util.ArrayList;
import java.util.List;

public enum GameMode {
    LASTMANSTANDING("Last man standing"),
    DEATHMATCH("Deathmatch"),
    RACE("Race"),
    ZOMBIESURVIVAL("Zombie Survival"),
    ADVENTURE("Adventure");
    private final String name;

    GameMode(String name) {
        this.name = name;
    }

    /**
     * Compares against the display text, so DEATHMATCH.equalsName("Deathmatch") is true but
     * equalsName("DEATHMATCH") is false; null gives false.
     */
    public final boolean equalsName(String otherName) {
        if (otherName == null) {
            return false;
        }
        return name.equals(otherName);
    }

    public final String toString() {
        return this.name;
    }


    public final TeamMode[] getPossibleTeamModes() {
        List<TeamMode> result = new ArrayList<>();
        // Only LASTMANSTANDING and DEATHMATCH allow TEAMS; every other mode allows ALLVSALL alone.
        // A constant with no case here reaches the default and throws.
        switch (this) {
            case LASTMANSTANDING:
                result.add(TeamMode.ALLVSALL);
                result.add(TeamMode.TEAMS);
                break;
            case DEATHMATCH:
                result.add(TeamMode.ALLVSALL);
                result.add(TeamMode.TEAMS);
                break;
            case RACE:
                result.add(TeamMode.ALLVSALL);
                break;
            case ZOMBIESURVIVAL:
                result.add(TeamMode.ALLVSALL);
                break;
            case ADVENTURE:
                result.add(TeamMode.ALLVSALL);
                break;
            default:
                throw new IllegalStateException("undefined game mode");
        }
        return result.toArray(new TeamMode[result.size()]);
    }

    /**
     * Builds a fresh array on each call and scans it; a null teamMode matches nothing and gives
     * false.
     */
    public final boolean isTeamModeAllowed(TeamMode teamMode) {
        TeamMode[] teamModes = this.getPossibleTeamModes();
        for (TeamMode allowedTeamMode : teamModes) {
            if (teamMode == allowedTeamMode) {
                return true;
            }
        }
        return false;
    }
}
