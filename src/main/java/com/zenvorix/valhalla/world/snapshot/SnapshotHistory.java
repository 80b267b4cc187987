/*
 * Holds the list of stored game snapshots and builds snapshot objects from pools. createSnapshot
 * obtains a snapshot from the pool and initialises it from the current players, entities, pending
 * projectiles, time, scores, lives, sounds, id and kill maps, passing every pool along; it does
 * not add the snapshot to the list. obtainLatest treats the last list element as the latest and
 * copies it into a freshly obtained pooled snapshot. Callers therefore work on a copy rather than
 * on the stored entry.
 */
package com.zenvorix.valhalla.world.snapshot;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.network.worldupdate.UpdateException;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.GameSnapshotPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapshotHistory {
    private static final String TAG = "a";
    /**
     * CopyOnWriteArrayList lets readers go through the list without locking; obtainLatest still
     * locks on it so that its size check and its element read happen together.
     */
    public final CopyOnWriteArrayList<GameSnapshot> snapshots = new CopyOnWriteArrayList<>();

    public static GameSnapshot createSnapshot(List<Player2> players,
                                              List<PlayerCharacter> players2,
                                              Map<Integer, WorldObject> entities,
                                              Map<Integer, Map<Integer, Projectile>> entitiesToAdd,
                                              float totalTime1,
                                              Map<Integer, Integer> playerScores,
                                              Map<Integer, Integer> playerLives,
                                              List<SoundWithPosition> soundEventQueue,
                                              Map<Integer, Integer> playerIds,
                                              Map<Integer, Integer> playerKills,
                                              ObjectPool<Projectile> projectilePool,
                                              ObjectPool<Map<Integer, Projectile>> projectileMapPool,
                                              ObjectPool<SoundWithPosition> soundPool,
                                              ObjectPool<Creature> creaturePool,
                                              ObjectPool<Explosion> projectilePool2,
                                              ObjectPool<Coin> coinPool,
                                              ObjectPool<ServerObject> serverObjectPool,
                                              ObjectPool<FloatingText> floatingTextPool,
                                              ObjectPool<Icon> iconPool,
                                              ObjectPool<WeaponObject> weaponPool,
                                              GameSnapshotPool snapshotPool,
                                              FighterPool fighterPool,
                                              ObjectPool<Collectible> collectiblePool,
                                              AiFighterPool aiFighterPool) {
        // The pool's result is cast to GameSnapshot, and the cast throws ClassCastException if the
        // pool yields any other type.
        GameSnapshot gameSnapshot = (GameSnapshot) snapshotPool.obtain();
        // Every argument is passed straight through, and the -1 argument is the same for every
        // snapshot built here; the returned snapshot belongs to no history until a caller stores
        // it.
        gameSnapshot.init(players, players2, entities, entitiesToAdd, totalTime1, playerScores, playerLives, soundEventQueue,
                playerIds, -1, playerKills, fighterPool, projectilePool, projectileMapPool, soundPool, creaturePool,
                projectilePool2, coinPool, serverObjectPool, floatingTextPool, iconPool, weaponPool, collectiblePool, aiFighterPool);
        return gameSnapshot;
    }

    public final GameSnapshot obtainLatest(ObjectPool<Projectile> projectilePool,
                                           ObjectPool<Map<Integer, Projectile>> projectileMapPool,
                                           ObjectPool<SoundWithPosition> soundPool,
                                           ObjectPool<Creature> creaturePool,
                                           ObjectPool<Explosion> projectilePool2,
                                           ObjectPool<Coin> coinPool,
                                           ObjectPool<ServerObject> serverObjectPool,
                                           ObjectPool<FloatingText> floatingTextPool,
                                           ObjectPool<Icon> iconPool,
                                           ObjectPool<WeaponObject> weaponPool,
                                           GameSnapshotPool snapshotPool,
                                           FighterPool fighterPool,
                                           ObjectPool<Collectible> collectiblePool) throws UpdateException {
        // Reading size and then the element under one lock keeps the index valid only against
        // writers that also lock on this list.
        synchronized (snapshots) {
            int size = snapshots.size();
            // An empty history throws UpdateException rather than returning null, so callers must
            // handle that case until a first snapshot is stored.
            if (size == 0) {
                throw new UpdateException("there are no game snapshots!");
            }
            // The target snapshot is obtained from the pool before the copy, and copyFrom receives
            // the pools along with the newest stored snapshot.
            GameSnapshot gameSnapshot = (GameSnapshot) snapshotPool.obtain();
            gameSnapshot.copyFrom(snapshots.get(size-1),
                    fighterPool, projectilePool, projectileMapPool, soundPool, creaturePool, projectilePool2, coinPool,
                    serverObjectPool, floatingTextPool, iconPool, weaponPool, collectiblePool);
            return gameSnapshot;
        }
    }
}
