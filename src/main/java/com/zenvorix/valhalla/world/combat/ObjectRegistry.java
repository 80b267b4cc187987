/*
 * Keeps one Player2 object per player of the current session and drives their per-tick combat
 * through a single CollisionHandler that it builds. syncPlayers aligns the object list with the
 * session's teams, and update runs CollisionHandler.updateObject for each object. The remaining
 * methods apply bulk changes: pending deaths, sprite id reassignment, and respawning or killing
 * everyone. lastAttackers is passed to the handler on every update and filled by DamageApplier.
 */
package com.zenvorix.valhalla.world.combat;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.update.CheckpointTracker;
import com.zenvorix.valhalla.world.update.GameEventHandler;
import com.zenvorix.valhalla.world.update.GameObjectManager;
import com.zenvorix.valhalla.world.update.SoundSequencer;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.spawn.SpawnManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObjectRegistry {
    public boolean dirty = false;
    private final GameProvider game;
    /**
     * Scratch list in which resetDeadPlayers remembers the pending ids it handled; it is empty
     * between calls.
     */
    private final List<Integer> processedDeaths;
    /**
     * Being copy-on-write, this list can gain ids while resetDeadPlayers iterates. That loop sees
     * a snapshot and leaves later additions for the next call.
     */
    public final List<Integer> pendingDeaths;
    /**
     * Pairs of old and new sprite ids, consumed and cleared by applyKillCredits under a lock on
     * this map.
     */
    public final Map<Integer, Integer> killerIds;
    private final MapProvider gameMap;
    public final LinkedList<Player2> objects;
    final Map<Player2, Integer> lastAttackers;
    public final CollisionHandler collisions;

    public ObjectRegistry(final SpeedProvider speed, final MapProvider gameMap, final GameProvider game, final WorldObjects objectStore, final SoundSequencer soundSystem, final GameEventHandler gameEvents, final SpawnManager spawnManager, final ObjectPool<SoundWithPosition> soundPool, final CheckpointTracker checkpoints) {
        this.game = game;
        this.processedDeaths = new ArrayList<>();
        this.pendingDeaths = new CopyOnWriteArrayList<>();
        this.killerIds = new HashMap<>();
        this.gameMap = gameMap;
        this.objects = new LinkedList<>();
        this.lastAttackers = new HashMap<Player2, Integer>();
        this.collisions = new CollisionHandler(speed, game, objectStore, soundSystem, gameEvents, spawnManager, soundPool, checkpoints);
    }

    public final void update(float deltaSeconds, GameMap map, Pool<Rectangle> rectPool, Array<Rectangle> rectangles, ObjectPool<Coin> coinPool, ObjectPool<Creature> creaturePool, ObjectPool<WeaponObject> weaponPool, ObjectPool<com.zenvorix.valhalla.world.objects.projectile.Projectile> projectilePool, CollisionListener collisionListener, GameObjectManager objectManager, ObjectPool<Collectible> collectiblePool, ObjectPool<FloatingText> scorePool) {
        for (final Player2 object : objects) {
            // The cast to RaceGameRound is reached only in RACE mode, because && short-circuits.
            final boolean isRaceCompleted = game.getGame().getGameMode() == GameMode.RACE
                    && ((RaceGameRound) game.getGame().getGameRound()).getPlayersWhoHaveCompletedMap().contains(object.getSpriteId());
            collisions.updateObject(deltaSeconds, object, rectPool, map, rectangles, coinPool, projectilePool, creaturePool, weaponPool, lastAttackers, collisionListener, objectManager, collectiblePool, scorePool, isRaceCompleted);
        }

    }

    /**
     * Each object whose sprite id is a key gets the mapped value as its new sprite id, and the map
     * is emptied afterwards.
     */
    public final void applyKillCredits() {
        synchronized (killerIds) {
            for (final Integer playerId : killerIds.keySet()) {
                final Integer killerId = killerIds.get(playerId);
                for (final Player2 object : objects) {
                    if (object.getSpriteId() == playerId) {
                        object.setSpriteId(killerId);
                    }
                }
            }
            killerIds.clear();
        }
    }

    public final void syncPlayers(final GameSession gameSession, final FighterPool playerPool, final ObjectPool<Creature> creaturePool, final ObjectPool<WeaponObject> weaponPool, final Syncable syncable) {
        final Map<Integer, Player2> existingObjects = new HashMap<>();
        final Map<Integer, Player> playersById = new HashMap<>();
        for (final Team team : gameSession.getTeams()) {
            for (final Player player : team.getPlayers().values()) {
                playersById.put(player.getId(), player);
            }
        }
        // release the objects of players who are no longer in any team
        for (int i = 0; i < objects.size(); i++) {
            final Player2 object = objects.get(i);
            if (!playersById.containsKey(object.getSpriteId())) {
                objects.remove(object);
                playerPool.freeFighter(object, creaturePool, weaponPool);
                i--;
            } else {
                existingObjects.put(object.getSpriteId(), object);
            }
        }
        // create objects for players who do not have one yet
        for (final Player player : playersById.values()) {
            if (!existingObjects.containsKey(player.getId())) {
                final Vector2 spawnPoint = gameMap.getMap().getRandomSpawnPoint();
                final Player2 object = (Player2) playerPool.obtain();
                object.initPlayer(player.getId(), spawnPoint.x, spawnPoint.y, spawnPoint.x, spawnPoint.y, 1.25f, 2.5f, Player2.PlayerState.Respawning, 100.0f, 100.0f, (short) -1);
                objects.add(object);
            }
        }
        // sync runs once, after both removals and additions are done.
        syncable.sync();
    }

    /**
     * For each pending id, the matching object is set Dead with zero health, and the matching
     * Player's kills and deaths are reset to zero. Handled ids are removed after the loop, not
     * during it. remove is given an Integer, so it removes by value, not by index.
     */
    public final void resetDeadPlayers(List<Player> players) {
        for (final Integer deadPlayerId : pendingDeaths) {
            processedDeaths.add(deadPlayerId);
            for (final Player2 object : objects) {
                if (object.getSpriteId() == deadPlayerId) {
                    object.respawnX = 0;
                    object.setState(Player2.PlayerState.Dead);
                    for (final Player player : players) {
                        if (player.getId() == deadPlayerId) {
                            player.setDeaths(0);
                            player.setKills(0);
                        }
                    }
                }
            }
        }
        for (final Integer deadPlayerId : processedDeaths) {
            pendingDeaths.remove(deadPlayerId);
        }
        processedDeaths.clear();
    }

    /**
     * Respawns every object, whatever its state or the game mode.
     */
    public final void processObjects(final ObjectPool<Creature> creaturePool, final ObjectPool<WeaponObject> weaponPool, final GameMap map) {
        for (final Player2 object : objects) {
            collisions.respawnPlayer(object, creaturePool, weaponPool, map);
        }
    }

    /**
     * Unlike killPlayer, this plays no sound and changes no kills or deaths.
     */
    public final void killAll() {
        for (final Player2 player2 : objects) {
            player2.respawnX = 0;
            player2.setState(Player2.PlayerState.Dead);
            player2.clearInput();
        }
    }

}
