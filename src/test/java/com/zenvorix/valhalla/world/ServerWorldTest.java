/*
 * Tests for server-world triggers and round state, using WorldFixture. Each test finds a trigger
 * object among the map loader's spawners, places a player on it by setting its position, and polls
 * until the world or session reacts. The fixture is stopped in finally.
 */
package com.zenvorix.valhalla.world;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.server.GameMapTriggerType;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.game.spawn.factory.ServerObjectSpawner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerWorldTest {

    /**
     * Scans the loader's game objects and returns the first ServerObjectSpawner whose object has
     * the requested trigger type. A negative triggerId matches any id. If nothing matches, an
     * AssertionError is thrown that names the type, so the test fails at once.
     */
    private static ServerObject trigger(WorldFixture f, GameMapTriggerType type, int triggerId) {
        for (Object spawner : f.map.mapLoader.gameObjects) {
            if (spawner instanceof ServerObjectSpawner) {
                ServerObject o = ((ServerObjectSpawner) spawner).serverObject;
                if (o.triggerType == type && (triggerId < 0 || o.triggerId == triggerId)) {
                    return o;
                }
            }
        }
        throw new AssertionError("no " + type + " trigger");
    }

    private static void moveTo(Player2 p, ServerObject o) {
        // The player is placed 0.1 above the trigger's position and its velocity is zeroed, so
        // earlier motion does not carry it off the trigger.
        p.getPosition().set(o.getPosition().x, o.getPosition().y + 0.1f);
        p.getVelocity().set(0, 0);
    }

    @Test
    public void playersSpawnAndACommandMovesAPlayer() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/basicrace", GameMode.RACE, TeamMode.ALLVSALL, 2).start();
        try {
            Headless.await("running", 5000, () -> f.session.getState() == GameState.RUNNING);
            // The world holds one Player2 per session player, which is two here.
            assertEquals(2, f.world.sequence.objects.size());
            Player2 p = f.alive(1);
            float startX = p.getPosition().x;
            // Forty right-moves sent 15 ms apart (about 0.6 s) must shift the player more than one
            // unit from startX.
            for (int i = 0; i < 40; i++) {
                f.send(1, false, true, false, false);
                Thread.sleep(15);
            }
            Headless.await("player moved right", 3000, () -> f.player(1).getPosition().x > startX + 1);
        } finally {
            f.stop();
        }
    }

    @Test
    public void winTriggerFinishesTheRaceForThatPlayer() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/basicrace", GameMode.RACE, TeamMode.ALLVSALL, 1).start();
        try {
            Player2 p = f.alive(1);
            moveTo(p, trigger(f, GameMapTriggerType.WIN, -1));
            RaceGameRound round = (RaceGameRound) f.session.getGameRound();
            Headless.await("race completed", 3000, () -> round.getPlayersWhoHaveCompletedMap().contains(1));
            // the only racer has finished, so the game is over
            Headless.await("post game", 3000, () -> f.session.getState() == GameState.POSTGAME);
        } finally {
            f.stop();
        }
    }

    @Test
    public void checkpointTeleportAndDieTriggers() throws Exception {
        WorldFixture f = new WorldFixture("maps/stock/Arena", GameMode.DEATHMATCH, TeamMode.ALLVSALL, 1).start();
        try {
            Player2 p = f.alive(1);
            moveTo(p, trigger(f, GameMapTriggerType.CHECKPOINT, -1));
            Headless.await("checkpoint taken", 3000, () -> f.world.worldState.playerCheckpoints.containsKey(1));

            // On this map, teleport trigger 1 is the entry and trigger 2 the destination. Arrival
            // is judged as being within 3 units of it.
            ServerObject destination = trigger(f, GameMapTriggerType.TELEPORT, 2);
            moveTo(f.alive(1), trigger(f, GameMapTriggerType.TELEPORT, 1));
            Headless.await("teleported", 3000, () -> new Vector2(f.player(1).getPosition())
                    .dst(destination.getPosition()) < 3f);

            moveTo(f.alive(1), trigger(f, GameMapTriggerType.DIE, -1));
            // Both Dead and Respawning are accepted, because the player may already have moved
            // past Dead when the poll runs.
            Headless.await("killed", 3000, () -> f.player(1).state == Player2.PlayerState.Dead
                    || f.player(1).state == Player2.PlayerState.Respawning);
            assertTrue(f.session.getPlayers().get(0).getDeaths() >= 1);
        } finally {
            f.stop();
        }
    }

    @Test
    public void aResetRequestRebuildsTheRound() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/basicrace", GameMode.RACE, TeamMode.ALLVSALL, 1).start();
        try {
            f.alive(1);
            // The flag is set from the test thread. The update thread has to take the session
            // through RESETTING and back to RUNNING.
            f.world.resetRequested = true;
            Headless.await("resetting", 3000, () -> f.session.getState() == GameState.RESETTING);
            Headless.await("running again", 10000, () -> f.session.getState() == GameState.RUNNING);
            // After the rebuild there is again exactly one player object, not a duplicate.
            assertEquals(1, f.world.sequence.objects.size());
        } finally {
            f.stop();
        }
    }
}
