/*
 * Combat tests that run a real server world through WorldFixture on shipped maps. Each test starts
 * the fixture's update thread, arms or moves players by writing to them directly, queues input
 * with send and polls with Headless.await until the world reacts. The world is stopped in a
 * finally block, so a failed assertion does not leave the update thread running. Live projectiles
 * are read from the updater's map under the shooter's id.
 */
package com.zenvorix.valhalla.world;

import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.world.objects.ObjectTemplates;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CombatTest {

    /**
     * The weapon object comes from the world's command pool, and the template stored under the
     * given tile id is copied into it, so the player holds a separate instance. This class uses
     * ids 1 and 2.
     */
    private static void arm(WorldFixture f, Player2 p, short weaponId) {
        WeaponObject weapon = f.world.commandObjectPool.obtain();
        weapon.copyWeaponFrom(ObjectTemplates.tilesById.get(weaponId));
        p.weapon = weapon;
    }

    /**
     * The copy is taken while holding the map's own lock because the update thread changes it
     * meanwhile. A shooter with no entry gives an empty list, so isEmpty works both before the
     * first shot and after the last pellet has gone.
     */
    private static List<Projectile> bullets(WorldFixture f, int shooter) {
        Map<Integer, Map<Integer, Projectile>> all = f.world.updater.getObjectsByType();
        synchronized (all) {
            Map<Integer, Projectile> mine = all.get(shooter);
            return mine == null ? new ArrayList<>() : new ArrayList<>(mine.values());
        }
    }

    @Test
    public void aShotgunFiresThreeSpreadPelletsThatFlyAndLeave() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/basicrace", GameMode.RACE, TeamMode.ALLVSALL, 1).start();
        try {
            Player2 p = f.alive(1);
            arm(f, p, (short) 2);
            // The last flag is attack. Holding it fires, and the next command with it false
            // releases it, so no further volley adds to the three pellets counted.
            f.send(1, false, false, false, true);
            Headless.await("three pellets", 2000, () -> bullets(f, 1).size() == 3);
            f.send(1, false, false, false, false);
            List<Projectile> pellets = bullets(f, 1);
            // Two pellets with different vertical velocities show the spread.
            assertTrue("spread", pellets.get(0).getVelocity().y != pellets.get(1).getVelocity().y);
            float x = pellets.get(0).getPosition().x;
            // An empty list also passes, because the pellets may already have left before this
            // poll. Otherwise the first pellet must have moved more than one unit to the right of
            // where it was.
            Headless.await("pellets move", 2000, () -> bullets(f, 1).isEmpty() || bullets(f, 1).get(0).getPosition().x > x + 1);
            Headless.await("pellets leave", 5000, () -> bullets(f, 1).isEmpty());
        } finally {
            f.stop();
        }
    }

    @Test
    public void aBulletKillsAnOpponentButSparesATeamMate() throws Exception {
        // With three players in TEAMS, the fixture assigns team (id-1)%2: ids 1 and 3 go to team 0
        // and id 2 to team 1. The mate is therefore 3 and the foe 2.
        WorldFixture f = new WorldFixture("maps/test/basicrace", GameMode.DEATHMATCH, TeamMode.TEAMS, 3).start();
        try {
            Player2 shooter = f.alive(1);
            Player2 mate = f.alive(3);
            arm(f, shooter, (short) 1);
            shooter.getPosition().set(10, 1);
            mate.getPosition().set(12, 1);
            mate.getVelocity().set(0, 0);
            // This test reads respawnX as the player's health and compares it before and after the
            // shot.
            float mateHealth = mate.respawnX;
            f.send(1, false, false, false, true);
            Headless.await("shot fired", 2000, () -> !bullets(f, 1).isEmpty());
            f.send(1, false, false, false, false);
            Headless.await("shot gone", 3000, () -> bullets(f, 1).isEmpty());
            assertEquals("no friendly fire", mateHealth, f.player(3).respawnX, 0.001);

            Player2 foe = f.alive(2);
            // The weapon must have its last shot more than 0.6 simulation seconds in the past, so
            // that the next attack fires.
            Headless.await("reloaded", 2000, () -> f.world.getSimulationTime() - f.player(1).weapon.lastFireTime > 0.6f);
            foe.getPosition().set(12, 1);
            // The mate is moved from 12 to 30, so the foe now stands alone in the bullet's path.
            f.player(3).getPosition().set(30, 1);
            // The foe's value is lowered to 3 so that a single bullet is expected to kill it.
            foe.respawnX = 3;
            f.send(1, false, false, false, true);
            Headless.await("foe killed", 3000, () -> f.session.getPlayers().stream().anyMatch(pl -> pl.getId() == 2 && pl.getDeaths() == 1));
            assertEquals(1, f.session.getPlayers().stream().filter(pl -> pl.getId() == 1).findFirst().get().getKills());
        } finally {
            f.stop();
        }
    }

    @Test
    public void weaponJetpackAndHealthPickups() throws Exception {
        WorldFixture f = new WorldFixture("maps/stock/Arena", GameMode.DEATHMATCH, TeamMode.ALLVSALL, 1).start();
        try {
            Player2 p = f.alive(1);
            // the arena's item spawns: machinegun at 16, health pack at 24, jetpack at 40
            p.getPosition().set(16, 1);
            Headless.await("weapon", 3000, () -> f.player(1).weapon != null);
            // Setting the value to 20 means the "healed" check can only pass once the health pack
            // raises it.
            p.respawnX = 20;
            p.getPosition().set(24, 1);
            Headless.await("healed", 3000, () -> f.player(1).respawnX > 20);
            p.getPosition().set(40, 1);
            Headless.await("jetpack", 3000, () -> f.player(1).vehicle != null);
        } finally {
            f.stop();
        }
    }

    @Test
    public void coinsAddToThePlayersScore() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/basicadventure", GameMode.ADVENTURE, TeamMode.ALLVSALL, 1).start();
        try {
            f.alive(1);
            // 120 right-moves sent 15 ms apart (about 1.8 s) walk the player over the map's coins.
            for (int i = 0; i < 120; i++) {
                f.send(1, false, true, false, false);
                Thread.sleep(15);
            }
            Headless.await("coins collected", 5000, () -> f.session.getBonusScores().getPlayerScore(1) >= 20);
            // Both the player's own score and the total must reach 20.
            assertTrue(f.session.getBonusScores().getTotalScore2() >= 20);
        } finally {
            f.stop();
        }
    }

    @Test
    public void zombieWavesSpawnAndSnapshotsAreKept() throws Exception {
        WorldFixture f = new WorldFixture("maps/test/zombie", GameMode.ZOMBIESURVIVAL, TeamMode.ALLVSALL, 1).start();
        try {
            f.alive(1);
            // Nothing is placed at load, so any actor seen later comes from a spawned wave.
            assertTrue("nothing placed at load", f.world.objectSpawner.actors.isEmpty());
            Headless.await("first wave", 15000, () -> !f.world.objectSpawner.actors.isEmpty());
            int kept = f.world.renderer.snapshots.size();
            // A snapshot must be kept once the wave is running, and no more than ten are allowed.
            assertTrue(kept > 0 && kept <= 10);
            assertNotNull(f.world.renderer.snapshots.get(kept - 1).objects);
        } finally {
            f.stop();
        }
    }
}
