/*
 * Parses comma-separated spawn ranges such as "1-3,5,7-infinity" into [1,3], [5,5] and [7,-1],
 * where a max of -1 means no upper bound; SpawnScheduler tests its cycle number against these.
 */
package com.zenvorix.valhalla.world.spawn;

import java.util.ArrayList;
import java.util.List;

public class SpawnRange {
    private static final String TAG = "b";
    public final int min;
    public final int max;

    private SpawnRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    // Parses string to array of SpawnRange objects, for waves/cycles.
    public static SpawnRange[] parse(String input) {
        // Any bad segment makes the whole call print the trace and return null: spaces ("1, 2"),
        // empty input or a negative number (which splits into an empty first part) all throw
        // NumberFormatException. A trailing dash such as "3-" drops the empty part and reads as
        // 3-3.
        try {
            List<SpawnRange> ranges = new ArrayList<>();
            String[] segments = input.split(",");
            for (String segment : segments) {
                String[] parts = segment.split("-");
                int min = Integer.valueOf(parts[0]);
                int max;
                if (parts.length == 1)
                    max = min;
                else if (parts[1].equalsIgnoreCase("infinity"))
                    max = -1;
                else
                    max = Integer.valueOf(parts[1]);
                ranges.add(new SpawnRange(min, max));
            }
            SpawnRange[] result = new SpawnRange[ranges.size()];
            for (int i = 0; i < ranges.size(); i++)
                result[i] = ranges.get(i);
            return result;
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }
}
