/*
 * Picks which object a player targets. chooseTarget, under a lock on the targets map, finds a
 * first target for a player with no stored one and hands a player with a stored target to
 * TargetSelector. Both paths pass their pick to the shared TargetState's CooldownTracker, which
 * writes it into targets only once its delay has passed. isSupportedMode limits both paths to the
 * two modes listed in modes.
 */
package com.zenvorix.valhalla.network.targeting;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TargetManager {
    private static final String tag = "d";
    /**
     * Filled in the static block and scanned by isSupportedMode, so adding a mode means growing
     * the array and adding an assignment.
     */
    public static final GameMode[] modes = new GameMode[2];
    /**
     * Maps a player's sprite id to a target's sprite id; an id stays absent until its cooldown
     * writes it.
     */
    public Map<Integer, Integer> targets = new HashMap();
    public TargetState state = new TargetState();
    public TargetSelector selector = new TargetSelector();

    static {
        modes[0] = GameMode.ZOMBIESURVIVAL;
        modes[1] = GameMode.LASTMANSTANDING;
    }

    public final int chooseTarget(GameSnapshot state, int id, GameSession session, List<Team> zombieSquads) {
        synchronized (this.targets) {
            // -1 marks a player with no stored target, since stored values come from sprite ids
            // that pass a targetId >= 0 check.
            int intValue = this.targets.containsKey(Integer.valueOf(id)) ? this.targets.get(Integer.valueOf(id)).intValue() : -1;
            if (intValue < 0) {
                TargetState state2 = this.state;
                Map<Integer, Integer> map = this.targets;

                // A player without a target who is no longer alive gets the first eligible object
                for (Player2 player2 : state.objects) {
                    if (player2.getSpriteId() == id && player2.respawnX <= 0.0f) {
                        List<Player2> list = state.objects;
                        Team team = null;

                        // The player's squad is the first one whose player map holds the id; team
                        // stays null when none does.
                        for (int i = 0; i < zombieSquads.size(); i++) {
                            if (zombieSquads.get(i).getPlayers().containsKey(Integer.valueOf(id))) {
                                team = zombieSquads.get(i);
                                break;
                            }
                        }

                        int targetId = -1;
                        Iterator<Player2> it = list.iterator();
                        while (it.hasNext()) {
                            Player2 player = it.next();
                            // With at most one squad, any object with positive respawnX qualifies,
                            // squad or not. With several squads, only members of the player's own
                            // squad qualify, and a player in no squad gets none.
                            if (zombieSquads.size() <= 1) {
                                if (player.respawnX > 0.0f) {
                                    targetId = player.getSpriteId();
                                    break;
                                }
                            } else if (team != null && team.getPlayers().containsKey(Integer.valueOf(player.getSpriteId())) && player.respawnX > 0.0f) {
                                targetId = player.getSpriteId();
                                break;
                            }
                        }
                        // The candidate is returned on every call, but the cooldown records the
                        // first call's time and puts the pair in targets only on a call more than
                        // 5000 ms later. For example, calls at 0, 3000 and 6000 ms store it only
                        // at 6000, and later calls then go to the selector.
                        if (targetId >= 0 && isSupportedMode(session.getGameMode())) {
                            state2.cooldowns.updateCooldown(id, targetId, map);
                            return targetId;
                        }
                    }
                }
                // Reached when no object with this id has respawnX at or below 0, when no
                // candidate qualifies, or when the mode is unsupported.
                return -1;
            }
            // The selector gets the same targets map and TargetState and runs while this lock on
            // targets is still held.
            return this.selector.selectTarget(id, state, intValue, session, this.state, this.targets);
        }
    }

    /**
     * A linear scan over modes, true only for ZOMBIESURVIVAL and LASTMANSTANDING.
     */
    public static boolean isSupportedMode(GameMode mode) {
        for (GameMode supportedMode : modes) {
            if (supportedMode == mode) {
                return true;
            }
        }
        return false;
    }
}
