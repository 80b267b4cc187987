package com.zenvorix.valhalla.achievements.steam;

/**
 * Achievement representation.
 */
public final class Achievement {

    /**
     * The index of the achievement, the ordinal of its {@link AchievementType} plus one.
     */
    int index;

    /**
     * The unique ID of the achievement, the name of its {@link AchievementType}.
     */
    String name;

    /**
     * The title of the achievement.
     */
    String title;

    /**
     * A description for the achievement.
     */
    String description;

    /**
     * Convenience field, indicates whether the achievement has been unlocked.
     */
    boolean achieved;

    /**
     * Progress of the achievement.
     */
    int progress;

    /**
     * Creates a regular achievement from its type.
     *
     * @param type        the achievement {@link AchievementType}.
     * @param name        the title of the achievement
     */
    public Achievement(AchievementType type, String name) {
        // Indices start at 1, so CHANGE_NAME gets 1 and SHARED_MAP gets 15.
        index = type.ordinal() + 1;
        // name is the key used for Steam lookups. title is display text only.
        this.name = type.name();
        title = name;
        description = "";
        achieved = false;
        progress = 0;
    }
}
