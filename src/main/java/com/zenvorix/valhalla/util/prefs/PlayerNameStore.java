/*
 * Reads and writes the player's display name in the DEFAULT_PREFERENCES store, falling back to
 * "Your face" when nothing is stored.
 */
package com.zenvorix.valhalla.util.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;

/**
 * the player name is stored in the preferences; names are cut to 15 characters.
 */

public final class PlayerNameStore {

    public static String getDefaultPlayerName() {
        Preferences prefs = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        String defaultPlayerName = prefs.getString("player_name", "Your face");

        if (defaultPlayerName.length() > 15) {
            defaultPlayerName = defaultPlayerName.substring(0, 15);
        }
        return defaultPlayerName;
    }

    /**
     * The name is flushed at once so it is persisted before the method returns. A null name throws
     * at the length check.
     */
    public static void setDefaultPlayerName(final String name) {
        String conformingName = name;
        if (name.length() > 15) {
            conformingName = name.substring(0, 15);
        }
        Preferences prefs = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        prefs.putString("player_name", conformingName);
        prefs.flush();
    }

    /**
     * The manager's name is used when present, and only a null from it falls back to the stored
     * default. Either result is capped the same way.
     */
    public static String getPlayerName(AchievementManager manager) {
        String preference = manager.getPlayerName();
        if (preference == null)
            preference = getDefaultPlayerName();
        if (preference.length() > 15)
            preference = preference.substring(0, 15);
        return preference;
    }
}
