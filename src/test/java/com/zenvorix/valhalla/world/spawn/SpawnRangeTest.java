/*
 * Checks SpawnRange.parse on comma-separated lists. A single number gives min equal to max, "a-b"
 * gives a closed range, and an "infinity" upper end is stored as max -1. A space after a comma, or
 * null input, gives null instead of a partial array.
 */
package com.zenvorix.valhalla.world.spawn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SpawnRangeTest {
    @Test
    public void parsesSingleClosedAndOpenRanges() {
        SpawnRange[] ranges = SpawnRange.parse("0,2-4,6-infinity");
        assertEquals(3, ranges.length);
        assertEquals(0, ranges[0].min);
        assertEquals(0, ranges[0].max);
        assertEquals(2, ranges[1].min);
        assertEquals(4, ranges[1].max);
        assertEquals(6, ranges[2].min);
        assertEquals(-1, ranges[2].max);
    }

    @Test
    public void malformedListGivesNull() {
        assertNull(SpawnRange.parse("1, 2"));
        assertNull(SpawnRange.parse(null));
    }
}
