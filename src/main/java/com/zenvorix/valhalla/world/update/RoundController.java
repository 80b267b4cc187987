/*
 * Drives round and game transitions for the session held by serverGame, and supplies the current
 * map as a MapProvider. resetRound resets the round and bonus scores, enters RESETTING and starts
 * resetCountdown; restartRound also clears player stats and team scores. finishGame awards
 * adventure time bonuses and enters POSTGAME. finishRound gives a point to whichever of the first
 * two teams has more living players and enters ROUNDINTERMISSION.
 */
package com.zenvorix.valhalla.world.update;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.game.map.TimeBonusEntry;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class RoundController implements MapProvider {

    private static final String TAG = "g";

    public GameProvider serverGame;
    /**
     * Equal to 250 simulation time steps.
     */
    public static final float RESET_TIME = 250f * PhysicsConstants.TIME_STEP;
    /**
     * This class only sets the countdown, in resetRound.
     */
    public float resetCountdown = 0;
    private long lastBonusTime = -1;

    public boolean roundFinished;

    public RoundController(GameProvider serverGame) {
        this.serverGame = serverGame;
    }

    public final GameSession getRound() {
        return this.serverGame.getGame();
    }

    public final void restartRound() {
        resetRound();
        this.serverGame.getGame().resetPlayerStats();
        this.serverGame.getGame().resetTeamScores();
    }

    public final void resetRound() {
        this.serverGame.getGame().resetRound();
        this.serverGame.getGame().getBonusScores().reset();
        this.serverGame.getGame().setState(GameState.RESETTING);
        resetCountdown = RESET_TIME;
    }

    public final void finishGame() {
        Gdx.app.debug(TAG, "game finished");
        // check time bonuses
        if ((this.serverGame.getGame().getGameMode() == GameMode.ADVENTURE) || this.serverGame.getGame().getGameMode() == GameMode.ZOMBIESURVIVAL) {
            if (this.serverGame.getGame().getGameMode() == GameMode.ADVENTURE) {
                final double time = this.serverGame.getGame().getGameRound().getCurrentRoundTime();
                final Map<Integer, TimeBonusEntry> timeBonusEntryMap = this.serverGame.getGame().getMapConfig().timeBonuses;
                for(final TimeBonusEntry timeBonusEntry : timeBonusEntryMap.values()) {
                    // startTime and duration are in milliseconds and are converted to seconds to
                    // compare with the round time. Take start 60000 and duration 30000, so endTime
                    // is 90 and duration is 30. Finishing at 75 s gives (90 - 75) / 30 = 0.5, so
                    // 100 bonus points become 50. Finishing at 50 s pays the full 100, and
                    // finishing at 95 s pays nothing.
                    final double endTime = (timeBonusEntry.startTime + timeBonusEntry.duration) / 1000f;
                    final double duration = timeBonusEntry.duration / 1000f;
                    if (time < endTime) {

                        int score;
                        if ((endTime - time) >= (duration)) {
                            score = timeBonusEntry.bonusPoints;
                        } else {
                            final float percentage = (float) ((endTime - time) / duration);

                            Gdx.app.debug(TAG, "percentage remaining: " + percentage);
                            score = (int) (timeBonusEntry.bonusPoints * percentage);
                        }
                        Gdx.app.debug(TAG, "awarded time bonus: " + time + " < " + (endTime) + " score " + score);
                        // Awards from every qualifying bonus entry add up.
                        this.serverGame.getGame().getBonusScores().bonusScore += score;
                    }
                }

            }
        }

        this.serverGame.getGame().setState(GameState.POSTGAME);
    }

    public final void finishRound(List<Player2> all) {
        Gdx.app.debug(TAG, "round finished");

        // Players are indexed by sprite id so they can be matched with the ids in the team lists.
        final Map<Integer, Player2> players = new HashMap<>();
        for (Player2 z : all) {
            players.put(z.getSpriteId(), z);
        }

        if (TeamMode.TEAMS == this.serverGame.getGame().getTeamMode()) {
            final Map<Integer, Integer> aliveCount = new HashMap<>();
            // i is the team's position in getTeams, so counts are keyed 0, 1 and so on. At least
            // two teams are expected, because the entry for key 1 is unboxed below.
            int i = 0;
            for (final Team team : this.serverGame.getGame().getTeams()) {
                int alive = 0;
                for (final Player player : team.getPlayers().values()) {
                    final Player2 serverPlayer = players.get(player.getId());
                    // A team member missing from the world list does not count as alive.
                    if (serverPlayer != null) {
                        if (Player2.PlayerState.Dead != serverPlayer.state) {
                            alive++;
                        }
                    }
                }
                aliveCount.put(i, alive);

                i++;
            }

            final int team1Alive = aliveCount.get(0);
            final int team2Alive = aliveCount.get(1);
            Team winner = null;
            // A tie awards no point.
            if (team1Alive > team2Alive) {
                winner = this.serverGame.getGame().getTeams().get(0);
            } else if (team2Alive > team1Alive) {
                winner = this.serverGame.getGame().getTeams().get(1);
            }

            if (winner != null) {
                winner.setScore(winner.getScore() + 1);
            }
        }

        this.serverGame.getGame().setState(GameState.ROUNDINTERMISSION);
    }

    @Override
    public final GameMap getMap() {
        // Throws when there is no game session.
        if (this.serverGame.getGame() == null) throw new IllegalStateException("servergame is null!");
        return this.serverGame.getGame().getMapConfig();
    }
}
