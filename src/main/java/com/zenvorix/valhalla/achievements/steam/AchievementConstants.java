/*
 * Final class declaring no fields or methods.
 */
package com.zenvorix.valhalla.achievements.steam;

public final class AchievementConstants {
}
