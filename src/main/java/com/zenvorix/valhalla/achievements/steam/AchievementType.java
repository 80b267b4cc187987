/*
 * Names the achievements. Each name is the ID sent to Steam on unlock, and its ordinal plus one
 * gives Achievement.index, so reordering changes indices.
 */
package com.zenvorix.valhalla.achievements.steam;

public enum AchievementType {
    CHANGE_NAME,
    COMPLETE_1_RACE,
    COMPLETE_10_RACES,
    COMPLETE_100_RACES,
    WIN_DEATHATCH,
    WIN_LASTMANSTANDING,
    WIN_RACE,
    WIN_10_MATCHES,
    WIN_100_MATCHES,
    WIN_1000_MATCHES,
    LOADED_MAP_FROM_OTHER,
    HOSTED_MORE_THAN_1,
    HOSTED_TEN,
    HOSTED_THIRTY,
    SHARED_MAP,
}
