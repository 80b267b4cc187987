/*
 * Moves a player's stored target on to the next eligible object in the snapshot's list, but only
 * for a player whose id is in ids. selectTarget scans the list cyclically from just after the
 * current target. It passes the result through the shared CooldownTracker, which decides when it
 * lands in the targets map. The id leaves ids on every call, so each entry causes at most one
 * advance.
 */
package com.zenvorix.valhalla.network.targeting;

import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TargetSelector {
    /**
     * Holds the ids whose target should advance, read and changed only under a lock on this list.
     * remove drops one occurrence, so an id listed twice advances on two calls.
     */
    public final List<Integer> ids = new ArrayList();

    // Advances the target of a requesting player to the next eligible object after the current one
    public final int selectTarget(int id, GameSnapshot state, int currentTarget, GameSession session, TargetState targetState, Map<Integer, Integer> targets) {
        synchronized (this.ids) {
            // In an unsupported mode nothing changes and the passed-in target is returned,
            // although the id is still removed from ids below.
            if (TargetManager.isSupportedMode(session.getGameMode())) {
                boolean requested = false;
                Iterator it = this.ids.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Integer num = (Integer) it.next();
                    if (num.intValue() == id) {
                        id = num.intValue();
                        requested = true;
                        break;
                    }
                }
                if (requested) {
                    List<Player2> list = state.objects;
                    List<Team> teams = session.getTeams();
                    // The caller's value is replaced by the map's entry, so the map must hold id
                    // here, because intValue is called on the result.
                    currentTarget = targets.get(Integer.valueOf(id)).intValue();
                    Team team;
                    int i = 0;
                    // The team comes from session.getTeams(), not from the squad list
                    // TargetManager uses; it stays null when no team holds id.
                    while (true) {
                        if (i >= teams.size()) {
                            team = null;
                            break;
                        }
                        team = teams.get(i);
                        if (team.getPlayers().containsKey(Integer.valueOf(id))) {
                            break;
                        }
                        i++;
                    }
                    int start = 0;
                    // The scan starts one past the current target's index; if the current target
                    // is not in the list, start stays 0.
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getSpriteId() == currentTarget) {
                            start = j + 1;
                            break;
                        }
                    }
                    // Wraps to the front when the current target is the last object.
                    if (start >= list.size()) {
                        start = 0;
                    }
                    // Visits each object at most once, cyclically. For example, with ids [3, 7, 9,
                    // 12], requester 7 and current target 9, start is index 3, so 12 is checked
                    // first, then 3, then 7 (skipped as the requester), then 9.
                    for (int n = 0; n < list.size(); n++) {
                        Player2 player2 = list.get(start);
                        if (player2.getSpriteId() != id) {
                            boolean eligible = false;
                            // The same rule as in TargetManager: positive respawnX, and with
                            // several teams, membership in the requester's team as well.
                            if (teams.size() <= 1) {
                                eligible = player2.respawnX > 0.0f;
                            } else if (team != null && team.getPlayers().containsKey(Integer.valueOf(player2.getSpriteId()))) {
                                eligible = player2.respawnX > 0.0f;
                            }
                            if (eligible) {
                                currentTarget = player2.getSpriteId();
                                break;
                            }
                        }
                        start++;
                        if (start >= list.size()) {
                            start = 0;
                        }
                    }
                    // If nothing qualified, the old target is passed on again. lastSeen is never
                    // refreshed, so once more than 5000 ms have passed since an id's first record,
                    // every call writes immediately.
                    if (currentTarget >= 0) {
                        targetState.cooldowns.updateCooldown(id, currentTarget, targets);
                    }
                }
            }
            // Runs on every call, including unsupported modes and ids that were not requested.
            if (this.ids.contains(Integer.valueOf(id))) {
                this.ids.remove(Integer.valueOf(id));
            }
            // Returns the stored target unless an advance happened; the map itself changes only
            // through the cooldown.
            return currentTarget;
        }
    }
}
