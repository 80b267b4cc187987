/*
 * Feeds each listed player at most one buffered input command per call. distributeCommands finds
 * each player's command list in the holder's buffer by sprite id. It drops the oldest entries
 * beyond the cap, applies the oldest one left to the player and records that command's id as the
 * last acknowledged one. Finally it empties the lists of any ids not among the given players.
 */
package com.zenvorix.valhalla.world.update;

import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.server.CommandBufferHolder;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandBuffer {
    private static final String TAG = "j";
    /**
     * Maps a sprite id to the id of the last command applied to that player. Entries are
     * overwritten here and never removed.
     */
    public final HashMap<Integer, Integer> lastAckedCommands;
    private final double defaultRoundDuration = 0.033d / GameClient.SAMPLE_PERIOD_SECONDS;
    /**
     * Cap on the commands kept queued per player. It stays fractional, so a cap of 4.5 keeps 4.
     */
    private final double maxBufferedCommands = defaultRoundDuration * 2.0D;
    private final CommandBufferHolder commandBufferHolder;
    /**
     * Scratch list of the commands to drop for the current player, cleared after each player so
     * nothing carries over.
     */
    private final List<InputCommand> pendingCommands;
    private final List<Integer> playerIds;

    public CommandBuffer(CommandBufferHolder commandBufferHolder) {
        this.commandBufferHolder = commandBufferHolder;
        pendingCommands = new ArrayList<>();
        lastAckedCommands = new HashMap<>();
        playerIds = new ArrayList<>();
    }

    public final void distributeCommands(List<Player2> players) {
        playerIds.clear();
        Map map = commandBufferHolder.getCommandBuffer().commandsByPlayer;
        CopyOnWriteArrayList<InputCommand> inputCommands;
        int i;
        for (Player2 player : players) {
            playerIds.add(player.getSpriteId());
            inputCommands = commandBufferHolder.getCommandBuffer().commandsByPlayer.get(player.getSpriteId());
            if (inputCommands != null && !inputCommands.isEmpty()) {
                i = 0;

                for (; i < inputCommands.size(); ++i) {
                    // Marks every command that has more than the cap queued after it. With size 10
                    // and cap 4.0, indices 0 to 5 are marked and 4 are kept.
                    if (inputCommands.size() - i > maxBufferedCommands) {
                        pendingCommands.add(inputCommands.get(i));
                    }
                }

                inputCommands.removeAll(pendingCommands);
                pendingCommands.clear();
                // After trimming, index 0 is the oldest command kept; consuming it advances the
                // player by exactly one command per call.
                InputCommand command = inputCommands.get(0);
                inputCommands.remove(0);
                lastAckedCommands.put(player.getSpriteId(), command.getId());
                player.applyInput(command);
            }
        }

        // Keys stay in the map; only the lists of players absent from this call are emptied.
        for (Iterator<Integer> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            i = iterator.next();
            if (!playerIds.contains(i)) {
                inputCommands = (CopyOnWriteArrayList) map.get(i);
                inputCommands.clear();
            }
        }

    }

}
