package com.zenvorix.valhalla.network.targeting;

import java.util.HashMap;
import java.util.Map;

public final class CooldownTracker {
    public final Map<Integer, Long> lastSeen = new HashMap();

    // Records the first request; stores the target only once more than five seconds have passed since then
    public final void updateCooldown(int id, int targetId, Map<Integer, Integer> map) {
        long currentTimeMillis = System.currentTimeMillis();
        // The first call only records the time and returns. lastSeen is never reset, so once 5 s
        // have passed every call stores the target. Example: first call at 0 ms, a call at 3000 ms
        // is ignored, a call at 5001 ms stores it.
        if (this.lastSeen.containsKey(Integer.valueOf(id))) {
            if (currentTimeMillis - this.lastSeen.get(Integer.valueOf(id)).longValue() > 5000) {
                map.put(Integer.valueOf(id), Integer.valueOf(targetId));
                return;
            }
            return;
        }
        this.lastSeen.put(Integer.valueOf(id), Long.valueOf(currentTimeMillis));
    }
}
