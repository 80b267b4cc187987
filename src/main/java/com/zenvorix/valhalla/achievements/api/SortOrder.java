/*
 * Ranking direction: ASCENDING keeps the lower score as better, DESCENDING the higher.
 */
package com.zenvorix.valhalla.achievements.api;

public enum SortOrder {
    ASCENDING, DESCENDING
}
