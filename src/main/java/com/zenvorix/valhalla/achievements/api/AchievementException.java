/*
 * Checked exception carrying a message, thrown when Steam is not ready for a call.
 */
package com.zenvorix.valhalla.achievements.api;

public final class AchievementException extends Exception {
    public AchievementException(String what) {
        super(what);
    }
}
