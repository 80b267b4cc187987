/*
 * Lists the two team modes with their display names. equalsName matches the display text and gives
 * false for null, and toString returns that text.
 */
package com.zenvorix.valhalla.game;

public enum TeamMode {
    TEAMS("Teams"),
    ALLVSALL("All vs All");
    private final String name;

    TeamMode(String name) {
        this.name = name;
    }

    public final boolean equalsName(String otherName) {
        if (otherName == null) {
            return false;
        }
        return name.equals(otherName);
    }

    public final String toString() {
        return this.name;
    }
}
