/*
 * Handles projectile impacts. A hit on a player or character reports damage to the DamageSink,
 * then goes through the same path as a wall hit. Any impact from a projectile with positive
 * cooldown spawns an explosion at the projectile's centre, registers it in
 * worldObjects.objectsById and queues its sound. Player damage is skipped in zombie survival mode.
 * regenerate is a separate static helper for coin pickups.
 */
package com.zenvorix.valhalla.world.update;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.ObjectUpdater;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.combat.DamageSink;
import com.zenvorix.valhalla.world.events.effects.ScoreTracker;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.ProjectileFactory;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

import java.util.HashMap;
import java.util.Map;

public class GameObjectManager implements ObjectUpdater {

    private static final String TAG = "f";

    public final WorldObjects worldObjects;
    public final SoundSequencer sounds;

    public final DamageSink eventSink;
    public final SpeedProvider world;
    public final ScoreTracker scoreTracker;

    public final Map<Integer, Long> lastFiredTimes;

    public GameObjectManager(WorldObjects worldObjects, DamageSink eventSink,
                             SpeedProvider world, SoundSequencer soundSequencer, ScoreTracker scoreTracker) {
        this.worldObjects = worldObjects;
        this.eventSink = eventSink;
        this.world = world;
        this.sounds = soundSequencer;
        this.scoreTracker = scoreTracker;

        this.lastFiredTimes = new HashMap<>();
    }

    public static boolean isNotZombieSurvival(final GameMode gameMode) {
        return GameMode.ZOMBIESURVIVAL != gameMode;
    }

    @Override
    public final void onPlayerHit(Projectile projectile, Player2 attacker, GameMode gameMode, ObjectPool<SoundWithPosition> soundWithPositionObjectPool, ObjectPool<Explosion> projectiles) {
        // The projectile's speed is passed as the damage amount, together with the shooter id.
        if (isNotZombieSurvival(gameMode)) eventSink.applyDamage(attacker, projectile.speed, projectile.shooterId);
        onWallHit(projectile, soundWithPositionObjectPool, projectiles);
    }

    @Override
    public final void onCharacterHit(Projectile b, PlayerCharacter attacker, ObjectPool<SoundWithPosition> soundWithPositionObjectPool, ObjectPool<Explosion> projectiles) {
        eventSink.applyDamage(attacker, b.speed, b.shooterId);
        onWallHit(b, soundWithPositionObjectPool, projectiles);
    }

    @Override
    public final void onWallHit(Projectile b, ObjectPool<SoundWithPosition> soundWithPositionObjectPool, ObjectPool<Explosion> projectiles) {

        // Projectiles with cooldown 0 or less produce no explosion or sound here.
        if (b.cooldown > 0) {
            // The explosion is centred on the projectile: position (4, 6) with size (2, 2) gives
            // (5, 7).
            final Vector2 position = new Vector2();
            position.set(b.getPosition());
            position.x += b.getSize().x / 2;
            position.y += b.getSize().y / 2;

            final Explosion projectile = ProjectileFactory.spawnProjectile(
                    position,
                    b.speed, b.cooldown, b.knockback, b.power, b.shooterId, world.getSimulationTime(),
                    projectiles);

            // Registered by sprite id so later lookups in objectsById can find it.
            worldObjects.objectsById.put(projectile.getSpriteId(), projectile);
            final SoundWithPosition soundWithPosition = soundWithPositionObjectPool.obtain();
            // The explosion's icon id is used as the sound id.
            soundWithPosition.init(
                    projectile.getIconId(),
                    projectile.getPosition().x,
                    projectile.getPosition().y,
                    -91,
                    sounds.nextId()
            );
            sounds.sounds.add(soundWithPosition);
        }
    }

    /**
     * Adds the coin's value to respawnX, capped at respawnY, and returns true if respawnX was
     * below that cap. With 90 of 100 and a coin worth 25, respawnX becomes 100 and the method
     * returns true. At 100 it returns false and changes nothing.
     */
    public static boolean regenerate(Coin c, Player2 player2) {
        if (player2.respawnX < player2.respawnY) {
            player2.respawnX += c.value;
            if (player2.respawnX > player2.respawnY) {
                player2.respawnX = player2.respawnY;
            }
            return true;
        }

        return false;
    }
}
