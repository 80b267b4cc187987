/*
 * Runs per-player collision and combat rules for one simulation tick on top of the physics step
 * inherited from PlayerPhysics. updateObject first lets the parent move the player. It then
 * handles a rate-limited weapon drop and walks every world object to resolve pickups, explosion
 * damage, server-object events and collectibles. Next it applies contact damage from moving
 * spawned actors, and finally turns zero health or a fall below the map into a death and, later, a
 * respawn. Health is held in respawnX: damage subtracts from it with a floor of zero, and
 * respawnPlayer sets it back to 100. Every sound is a pooled SoundWithPosition queued on a shared
 * sequencer.
 */
package com.zenvorix.valhalla.world.combat;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.PlayerGameScore;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.collision.Collisions;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.physics.collision.PlayerPhysics;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.update.CheckpointTracker;
import com.zenvorix.valhalla.world.update.EventPredicate;
import com.zenvorix.valhalla.world.update.GameObjectManager;
import com.zenvorix.valhalla.world.update.SoundSequencer;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.events.effects.ScoreTracker;
import com.zenvorix.valhalla.world.spawn.SpawnManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CollisionHandler extends PlayerPhysics {
    private static final String TAG = "e";

    /**
     * Minimum simulation time between two honoured weapon drops by the same player, equal to 50
     * fixed physics steps.
     */
    private static final float HIT_RANGE = PhysicsConstants.TIME_STEP * 50.0f;
    private final GameProvider game;
    private final WorldObjects entities;
    private final SoundSequencer soundEvents;
    private final EventPredicate eventPredicate;
    private final SpawnManager spawnManager;
    private CheckpointTracker checkpointTracker;
    /**
     * Simulation time of each sprite id's last honoured weapon drop. This class writes entries and
     * never removes them, so a player's limit carries across respawns.
     */
    private final Map<Integer, Float> lastHitTimes;
    private ObjectPool<SoundWithPosition> soundPool;

    public CollisionHandler(final SpeedProvider worldApi, final GameProvider game, final WorldObjects entities, final SoundSequencer soundEvents, final EventPredicate eventPredicate, final SpawnManager spawnManager, final ObjectPool<SoundWithPosition> soundPool, final CheckpointTracker checkpointTracker) {
        super(worldApi);
        this.game = game;
        this.entities = entities;
        this.soundEvents = soundEvents;
        this.eventPredicate = eventPredicate;
        this.spawnManager = spawnManager;
        this.checkpointTracker = checkpointTracker;
        lastHitTimes = new HashMap<>();
        this.soundPool = soundPool;
    }

    public final void updateObject(final float deltaSeconds, final Player2 player, final Pool<Rectangle> rectPool, final GameMap map, final Array<Rectangle> rectangles,
                                   final ObjectPool<Coin> coinPool, final ObjectPool<com.zenvorix.valhalla.world.objects.projectile.Projectile> projectilePool, final ObjectPool<Creature> creaturePool, final ObjectPool<WeaponObject> weaponPool, final Map<Player2, Integer> lastAttackers, final CollisionListener collisionListener,
                                   final GameObjectManager objectManager, final ObjectPool<Collectible> collectiblePool, ObjectPool<FloatingText> scorePool, final boolean isRaceCompleted) {
        // Physics and firing run first, so every overlap test below uses the position after this
        // tick's movement. Damage dealt later in this method is seen by the death checks at its
        // end in the same call.
        super.update(deltaSeconds, player, rectPool, map, rectangles, projectilePool, collisionListener, isRaceCompleted);
        if (player.dropWeapon) {
            // dropping the weapon is rate limited per player
            boolean spawnSoundEffect = false;
            final Float lastHitTime = lastHitTimes.get(player.getSpriteId());
            // The first drop request from a player is always honoured; later ones only once more
            // than HIT_RANGE has passed. For example, if HIT_RANGE were 1.0, a request 0.6 after
            // the last drop is ignored and one 1.2 after goes through.
            if (lastHitTime == null) {
                // The sound plays only if a weapon was actually held; a request made empty-handed
                // still consumes the rate limit and updates the timestamp.
                spawnSoundEffect = (player.weapon != null);
                player.weapon = null;
                final Float worldTime = world.getSimulationTime();
                lastHitTimes.put(player.getSpriteId(), worldTime);
            } else {
                if (world.getSimulationTime() - lastHitTime > HIT_RANGE) {
                    spawnSoundEffect = (player.weapon != null);
                    player.weapon = null;
                    lastHitTimes.put(player.getSpriteId(), world.getSimulationTime());
                }
            }
            if (spawnSoundEffect) {
                final Vector2 vector2 = player.getPosition();
                final SoundWithPosition sound = soundPool.obtain();
                sound.init(31, vector2.x, vector2.y, -91, soundEvents.nextId());
                soundEvents.sounds.add(sound);
            }
        }
        // Removal goes through the iterator so the key set can shrink during the walk. Each branch
        // ends in continue or is last, so an object is handled only by the first instanceof test
        // it matches. Nothing is picked up or hit while the player is Dead.
        for (final Iterator<Integer> it = entities.objectsById.keySet().iterator(); it.hasNext(); ) {
            final WorldObject object = entities.objectsById.get(it.next());
            if (!Player2.PlayerState.Dead.equals(player.state) && Collisions.collidesWith(player, object, rectPool)) {
                if (object instanceof WeaponObject) {
                    final WeaponObject weaponObject = (WeaponObject) object;
                    boolean remove = false;
                    // A weapon is picked up only when the player's hands are empty; otherwise it
                    // stays in the world and is tested again next tick.
                    if (player.weapon == null) {
                        remove = true;
                        player.weapon = weaponObject;
                        final SoundWithPosition sound = soundPool.obtain();
                        sound.init(30, player.getPosition().x, player.getPosition().y, -91, objectManager.sounds.nextId());
                        objectManager.sounds.sounds.add(sound);
                    }
                    if (remove) {
                        it.remove();
                        entities.scheduleRemoval(object);
                    }
                    continue;
                }
                if (object instanceof Explosion) {
                    final Explosion projectile = (Explosion) object;
                    final GameMode gameMode = game.getGame().getGameMode();
                    // Skips explosions whose bounces value, which is passed on as the attacker id,
                    // equals this player's id. It also skips all explosion damage in zombie
                    // survival mode.
                    if (projectile.bounces != player.getSpriteId() && GameObjectManager.isNotZombieSurvival(gameMode)) {
                        // each hitbox damages a given player at most once per interval
                        Map<Integer, Double> playerHits = objectManager.worldObjects.objectRemover.damageByPlayer.get(player.getSpriteId());
                        if (playerHits == null) {
                            playerHits = new HashMap<Integer, Double>();
                            objectManager.worldObjects.objectRemover.damageByPlayer.put(player.getSpriteId(), playerHits);
                        }
                        // damageByPlayer maps player id to explosion id to the simulation time of
                        // the last recorded hit. A first contact always deals power; later
                        // contacts do so only once the elapsed time exceeds maxDistance. For
                        // example, with the last hit at 3.0 and maxDistance 0.5, contact at 3.4
                        // does nothing and contact at 3.6 deals damage again.
                        final Double projectileHits = playerHits.get(projectile.getSpriteId());
                        if (projectileHits == null) {
                            objectManager.worldObjects.objectRemover.recordDamage(player, projectile, objectManager.world.getSimulationTime());
                            objectManager.eventSink.applyDamage(player, projectile.power, projectile.bounces);
                        } else {
                            if (objectManager.world.getSimulationTime() - projectileHits > projectile.maxDistance) {
                                objectManager.worldObjects.objectRemover.recordDamage(player, projectile, objectManager.world.getSimulationTime());
                                objectManager.eventSink.applyDamage(player, projectile.power, projectile.bounces);
                            }
                        }
                    }
                    continue;
                } else if (object instanceof Coin) {
                    final Coin coin = (Coin) object;
                    // The coin is consumed only when regenerate returns true: it is then freed to
                    // coinPool and scheduled for removal. Otherwise it stays in the world for
                    // later ticks.
                    if (GameObjectManager.regenerate(coin, player)) {
                        final SoundWithPosition sound = soundPool.obtain();
                        sound.init(coin.getIconId(), player.getPosition().x, player.getPosition().y, -91, soundEvents.nextId());
                        soundEvents.sounds.add(sound);
                        it.remove();
                        coinPool.free(coin);
                        entities.scheduleRemoval(coin);
                    }
                    continue;
                }
                if (object instanceof Creature) {
                    boolean remove = false;
                    final Creature creaturePlus = (Creature) object;
                    // As with weapons, a Creature is taken as the player's vehicle only when the
                    // player has none.
                    if (player.vehicle == null) {
                        remove = true;
                        player.vehicle = creaturePlus;
                        final SoundWithPosition sound = soundPool.obtain();
                        sound.init(30, player.getPosition().x, player.getPosition().y, -91, objectManager.sounds.nextId());
                        objectManager.sounds.sounds.add(sound);
                    }
                    if (remove) {
                        it.remove();
                        entities.scheduleRemoval(object);
                    }
                    continue;
                }
                if (object instanceof ServerObject) {
                    final ServerObject serverObject = (ServerObject) object;
                    // Server objects are never removed here; the outcome is left to
                    // eventPredicate.
                    eventPredicate.handle(serverObject, player);
                    continue;
                }
                // Collectibles are always consumed on contact, unlike weapons and creatures.
                if (object instanceof Collectible) {
                    final Collectible collectible = (Collectible) object;
                    final SoundWithPosition sound = soundPool.obtain();
                    sound.init(collectible.kind, collectible.getPosition().x, collectible.getPosition().y, -91, objectManager.sounds.nextId());
                    objectManager.sounds.sounds.add(sound);
                    final int playerId = player.getSpriteId();
                    final ScoreBoard scoreBoard = objectManager.scoreTracker.game.getGame().getBonusScores();
                    // The lookup-or-create and the score update happen under the map's lock, so
                    // they act as one step for other code locking the same map.
                    synchronized (scoreBoard.playerScores) {
                        PlayerGameScore score = scoreBoard.playerScores.get(playerId);
                        if (score == null) {
                            score = new PlayerGameScore();
                            scoreBoard.playerScores.put(playerId, score);
                        }
                        score.addToScore(collectible);
                    }
                    // The popup is passed GameMode.ZOMBIESURVIVAL whatever the current mode is.
                    ScoreTracker.spawnScorePopup(collectible.getPosition().x, collectible.getPosition().y, collectible.value, entities, GameMode.ZOMBIESURVIVAL, scorePool, playerId);
                    it.remove();
                    collectiblePool.free(collectible);
                    entities.scheduleRemoval(collectible);
                }
            }
        }
        // A spawned actor hurts on contact only when it is alive and its walkSpeed is positive,
        // and that walkSpeed is also the damage dealt.
        for (final PlayerCharacter enemy : spawnManager.actors) {
            if (Collisions.collidesWith(player, enemy, rectPool) && enemy.state != Player2.PlayerState.Dead && enemy.walkSpeed > 0) {
                // contact damage is applied at most once per second
                final long currentTime = System.currentTimeMillis();
                Long lastFiredTime = objectManager.lastFiredTimes.get(player.getSpriteId());
                if (lastFiredTime == null) {
                    lastFiredTime = 0L;
                }
                // This is a wall-clock limit per player, stored in lastFiredTimes. With the last
                // hit at 5000 ms, contact at 5800 is skipped and contact at 6001 deals damage. A
                // stored 0 or a missing entry always lets the hit through.
                if (!(currentTime - lastFiredTime > 1000) && lastFiredTime > 0) {
                    continue;
                }
                objectManager.lastFiredTimes.put(player.getSpriteId(), currentTime);
                player.respawnX -= enemy.walkSpeed;
                player.dead = true;
                player.respawnTime = currentTime;
                if (player.respawnX < 0) {
                    player.respawnX = 0;
                }
            }
        }
        // Falling below y = -10 counts as a self-kill: the killer id is the player's own, so
        // killPlayer charges a death and takes back a kill.
        if (player.getPosition().y < -10 && Player2.PlayerState.Dead != player.state) {
            killPlayer(player, player.getSpriteId(), soundPool);
        }
        if (player.respawnX <= 0 && Player2.PlayerState.Dead != player.state) {
            // The killer is the last attacker recorded by damage handling, or -1 if there is none.
            // Both death checks skip players already Dead, so each death is scored once.
            final Integer integer = lastAttackers.get(player);
            final int killer = (integer != null) ? integer.intValue() : -1;
            killPlayer(player, killer, soundPool);
        }
        // Automatic respawn after more than 2 seconds in the Dead state happens only in
        // deathmatch, race and adventure. In other modes the player stays dead until something
        // else, such as ObjectRegistry.processObjects, respawns it.
        if (Player2.PlayerState.Dead == player.state && player.getStateTime() > 2.0 && (GameMode.DEATHMATCH == game.getGame().getGameMode() || GameMode.RACE == game.getGame().getGameMode() || GameMode.ADVENTURE == game.getGame().getGameMode())) {
            respawnPlayer(player, creaturePool, weaponPool, map);
        }
        // dead is a timed flag set by each hit; it clears once more than 2000 ms of wall-clock
        // time has passed since the hit that set respawnTime.
        if (player.dead && System.currentTimeMillis() - player.respawnTime > 2000) {
            player.dead = false;
            player.respawnTime = 0;
        }
    }

    /**
     * Queues a sound, zeroes health, switches to Dead and clears input, then updates the Player
     * records whose id matches. For a self-kill, a player with 3 kills and 2 deaths ends with 2
     * kills and 3 deaths. Otherwise the killer gains one kill and the victim one death, and a
     * killerId matching no player credits nobody.
     */
    public final void killPlayer(final Player2 player, final int killerId, ObjectPool<SoundWithPosition> soundPool) {
        final SoundWithPosition sound = soundPool.obtain();
        sound.init(29, player.getPosition().x, player.getPosition().y, -1, soundEvents.nextId());
        soundEvents.sounds.add(sound);
        player.respawnX = 0;
        player.setState(Player2.PlayerState.Dead);
        player.clearInput();
        if (player.getSpriteId() == killerId) {
            for (final Player player1 : game.getGame().getPlayers()) {
                if (player1.getId() == player.getSpriteId()) {
                    player1.setDeaths(player1.getDeaths() + 1);
                    player1.setKills(player1.getKills() - 1);
                }
            }
        } else {
            for (final Player player1 : game.getGame().getPlayers()) {
                if (player1.getId() == killerId) {
                    player1.setKills(player1.getKills() + 1);
                }
            }
            for (final Player player1 : game.getGame().getPlayers()) {
                if (player1.getId() == player.getSpriteId()) {
                    player1.setDeaths(player1.getDeaths() + 1);
                }
            }
        }
    }

    /**
     * Restores health to 100 and returns any held weapon and vehicle to their pools before
     * dropping the references. The player is then placed at its checkpoint or, if it has none, at
     * a random map spawn point. The coordinates are copied into the player's own position vector,
     * so the checkpoint's vector is not shared.
     */
    public final void respawnPlayer(final Player2 player, final ObjectPool<Creature> creaturePool, final ObjectPool<WeaponObject> weaponPool, final GameMap map) {
        player.respawnX = 100.0f;
        if (player.weapon != null) {
            weaponPool.free(player.weapon);
        }
        if (player.vehicle != null) {
            creaturePool.free(player.vehicle);
        }
        player.weapon = null;
        player.vehicle = null;
        final ServerObject checkPoint = checkpointTracker.getCheckpoint(player.getSpriteId());
        Vector2 vector2;
        if (checkPoint == null) {
            vector2 = map.getRandomSpawnPoint();
        } else {
            vector2 = checkPoint.getPosition();
        }
        player.getPosition().set(vector2.x, vector2.y);
        player.setState(Player2.PlayerState.Respawning);
        player.deaths = 150;
    }

    @Override
    public final boolean fireWeapon(final Player2 player, final ObjectPool<com.zenvorix.valhalla.world.objects.projectile.Projectile> projectilePool, final CollisionListener collisionListener) {
        final boolean success = super.fireWeapon(player, projectilePool, collisionListener);
        if (success) {
            final SoundWithPosition sound = soundPool.obtain();
            sound.init(player.weapon.getIconId(), player.getPosition().x, player.getPosition().y, player.getSpriteId(), soundEvents.nextId());
            soundEvents.sounds.add(sound);
        }
        return success;
    }
}
