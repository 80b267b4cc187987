/*
 * Command buffer that passes client command batches through to the base buffer but periodically
 * drops one. Each call to addCommands counts as one tick, shared across all client ids.
 */
package com.zenvorix.valhalla.scenario.networked;

import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.server.CommandBuffer;

import java.util.List;

public final class DroppingCommandBuffer extends CommandBuffer {
    int tickCount = 0;
    int tickLimit = 10;
    int skipCount = 0;
    int skipEvery = 1;

    // After every tickLimit calls, incoming commands are dropped for skipEvery calls.
    @Override
    public final void addCommands(final int clientId, final List<InputCommand> commands) {
        // With the defaults, calls 1 to 10 pass through. Call 11 empties the list, passes the
        // empty list on and resets both counters, so one batch in eleven is lost.
        tickCount++;
        if (tickCount <= tickLimit) {
            super.addCommands(clientId, commands);
            return;
        } else if (!commands.isEmpty()) {
            // clear() empties the caller's own list object, not a copy.
            commands.clear();
        }

        skipCount++;
        if (skipCount < skipEvery) {
            super.addCommands(clientId, commands);
            return;
        }

        skipCount = 0;
        tickCount = 0;

        super.addCommands(clientId, commands);
    }
}
