/*
 * Runs one player character per update call. An attached TimedActor segment fills InputFlags,
 * which become facing and move flags. The state machine then does one of three things: it waits
 * out a respawn counter, counts down the dead lifetime, or runs firing, jumping, vehicle handling,
 * gravity and tile collision. Shots come from the projectile pool and are registered in the
 * CollisionUpdater under owner -1 with a wrapping id counter. Touching an Explosion applies damage
 * with a per-hazard cooldown, and a respawnX of zero or less, or falling below y -10, sends the
 * character through die. Instances are pooled: spawn fills them and reset clears them.
 */
package com.zenvorix.valhalla.world.objects.character;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.sprites.ProjectileLoader;
import com.zenvorix.valhalla.sprites.ProjectileSprite;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.Collisions;
import com.zenvorix.valhalla.world.collision.CollisionUpdater;
import com.zenvorix.valhalla.world.collision.WallCollider;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.update.GameObjectManager;
import com.zenvorix.valhalla.world.update.SoundSequencer;
import com.zenvorix.valhalla.world.update.WorldObjects;
import com.zenvorix.valhalla.world.spawn.SpawnManager;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.TimedActor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayerCharacter extends Player2 {

    private static final String TAG = "b";

    /**
     * The segment that scripts this character; when set, update calls it first to fill inputFlags,
     * and firing reads its index, current and initialDelay.
     */
    public TimedActor currentSegment;

    public String spriteName;

    private boolean lastTurnWasLeft = false;;

    private float inputDelay = 0.2F;
    /**
     * Cleared at the start of each horizontal collision pass and set only when a grounded
     * character's next step overlaps a wall rect.
     */
    public boolean touchingGround = false;
    public float walkSpeed = 20.0F;
    public int variant = 0;

    /**
     * Owned by this character and reused every update; nothing in this class clears the flags, so
     * each stays in effect until the segment changes it.
     */
    private final InputFlags inputFlags;

    /**
     * lifetime is the countdown spent in the Dead state before update returns true; 10 here and in
     * reset.
     */
    public PlayerCharacter() {
        lifetime = 10.0F;
        inputFlags = new InputFlags();
    }

    /**
     * Fills a pooled instance with a named sprite and custom probe width and display height.
     * respawnX goes to initPlayer twice and must be above zero, or the first full update calls
     * die.
     */
    public final void spawn(short iconId, float walkSpeed, float respawnX, int variant, String spriteName,
            float probeWidth, float displayHeight) {
        super.initPlayer(-1, 0.0F, 0.0F, 0.0F, 0.0F, probeWidth, displayHeight, PlayerState.Standing, respawnX,
                respawnX, iconId);
        this.walkSpeed = walkSpeed;
        this.variant = variant;
        this.spriteName = spriteName;
    }

    /**
     * Same as the named overload with the fixed 1.25 by 2.5 sizing, and clears spriteName so a
     * reused instance keeps no earlier name.
     */
    public final void spawn(short iconId, float walkSpeed, float respawnX, int variant) {
        super.initPlayer(-1, 0.0F, 0.0F, 0.0F, 0.0F, 1.25F, 2.5F, PlayerState.Standing, respawnX, respawnX,
                iconId);
        this.walkSpeed = walkSpeed;
        this.variant = variant;
        spriteName = null;
    }

    /**
     * Returns true only once the character has been Dead long enough for lifetime to run out;
     * every other path, including the guard exits, returns false. When neither respawning nor
     * dead, input, firing, jumping, vehicle, physics and item contact run in that order.
     */
    public final boolean update(float deltaTime, Pool<Rectangle> rectangleCache,
                                GameMap gameMap, Array<Rectangle> wallRects,
                                GameObjectManager gameObjectManager, WorldObjects worldObjects,
                                SoundSequencer soundSequencer, SpawnManager spawnManager,
                                GameProvider gameProvider, ObjectPool<SoundWithPosition> soundPool,
                                ObjectPool<FloatingText> floatingTextPool, ObjectPool<Projectile> projectilePool,
                                ProjectileLoader projectileLoader, CollisionUpdater collisionUpdater) {
        // A zero step is skipped entirely; the physics block later divides by deltaTime to turn
        // the per-frame displacement back into a velocity.
        if (deltaTime == 0.0F) {
            return false;
        }

        if (gameMap == null) {
            Gdx.app.error(TAG, "gamemap is null");
            return false;
        }

        if (gameMap.map == null) {
            Gdx.app.error(TAG, "gamemap.getmap is null");
            return false;
        }

        // Without a segment the move flags keep their previous values.
        if (this.currentSegment != null) {
            this.currentSegment.update(inputFlags, deltaTime);

            if (inputFlags.turnRequested) {
                // Each update with turnRequested set flips facing, so a flag left on turns the
                // character every frame.
                facingRight = !facingRight;
            }

            // Movement follows the facing just decided; without moveRequested both flags are
            // cleared and the character slows under the friction applied below.
            if (inputFlags.moveRequested) {
                if (facingRight) {
                    moveLeft = false;
                    moveRight = true;
                } else {
                    moveLeft = true;
                    moveRight = false;
                }

            } else {
                moveLeft = false;
                moveRight = false;
            }

        }

        // deaths drops by one per update regardless of deltaTime, so a Respawning character stays
        // frozen for that many updates before standing again.
        if (deaths > 0) {
            --deaths;
        }

        if (PlayerState.Respawning.equals(state)) {
            if (deaths <= 0) {
                setState(PlayerState.Standing);
            }

            return false;
        } else if (PlayerState.Dead.equals(state)) {
            // Dead characters skip physics; only lifetime and state time advance. With lifetime 10
            // and a deltaTime of 0.5, the twentieth dead update returns true.
            lifetime -= deltaTime;
            if (lifetime <= 0.0F) {
                return true;
            }

            setStateTime(getStateTime() + deltaTime);
            return false;
        } else {
            // Firing reads the sprite index, angle and speed from currentSegment, so it depends on
            // a segment being set.
            if (inputFlags.fireRequested) {
                Projectile projectile = projectilePool.obtain();
                ProjectileSprite sprite = projectileLoader.projectiles.get(currentSegment.index);
                Integer nextId = collisionUpdater.countsByType.get(-1);

                // next id for this owner, wrapping back to zero before the int range runs out
                if (nextId == null) {
                    nextId = Integer.valueOf(0);
                } else {
                    nextId = Integer.valueOf(nextId.intValue() + 1);
                }

                // With a stored count of Integer.MAX_VALUE - 1 the increment gives MAX_VALUE,
                // which is replaced by 0, so MAX_VALUE itself is never issued.
                if (nextId.intValue() >= Integer.MAX_VALUE) {
                    nextId = Integer.valueOf(0);
                }

                // current is the launch angle in degrees, and initialDelay the speed passed to
                // launch as its radius argument.
                float direction = currentSegment.current;
                float launchSpeed = currentSegment.initialDelay;
                // Mirrors across the vertical axis: 30 degrees facing right becomes 150 degrees
                // facing left.
                if (!facingRight) {
                    direction = (180.0F - direction);
                }

                // Both values are the character's centre, passed as the launch position and again
                // in the width and height slots.
                float hitboxWidth = getPosition().x
                        + getSize().x / 2.0F;
                float hitboxHeight = getPosition().y
                        + getSize().y / 2.0F;

                collisionUpdater.countsByType.put(-1, nextId);
                // currentSegment.index serves as both the icon id and the sprite index; cooldown,
                // knockback and power are zero for these shots.
                projectile.launch(-1, nextId.intValue(), launchSpeed, direction, 0.0F, sprite.stats.speed,
                        currentSegment.index, hitboxWidth, hitboxHeight, hitboxWidth, hitboxHeight,
                        sprite.stats.getSize(), 0.0F, 0.0F, 0.0F, sprite.stats.getOrigin());
                // Owner -1 projectiles live in a map keyed by sprite id, created on the first
                // shot.
                Map<Integer, Projectile> projectilesById = (Map) collisionUpdater.getObjectsByType().get(-1);
                if (projectilesById == null) {
                    projectilesById = new HashMap<Integer, Projectile>();
                    collisionUpdater.getObjectsByType().put(-1, projectilesById);
                }
                projectilesById.put(projectile.getSpriteId(), projectile);
            }

            float probe;
            int top;
            Rectangle bodyRect;
            // Both flags are checked in turn, so if both are set the right move, applied last,
            // wins; either sets x velocity to the full runSpeed and, on the ground, Walking.
            if (moveLeft) {
                getVelocity().x = (-runSpeed);
                if (grounded) {
                    setState(PlayerState.Walking);
                }

                facingRight = false;
            }

            if (moveRight) {
                getVelocity().x = (runSpeed);
                if (grounded) {
                    setState(PlayerState.Walking);
                }

                facingRight = true;
            }

            // A jump starts only from the ground and not while falling or jumping; its upward
            // speed of 10 equals the vertical clamp below.
            if (jump && grounded && state != PlayerState.Falling &&
                    !state.equals(PlayerState.Jumping)) {

                jump = true;
                grounded = false;
                timestamp = System.currentTimeMillis();

                setState(PlayerState.Jumping);
                getVelocity().y = (10.0F);
            }

            // facingLeft is cleared every update and set only by the draining branch below, so it
            // marks a vehicle drained this frame.
            if (vehicle != null) {
                vehicle.facingLeft = false;
            }

            // While falling with attack held, the vehicle gives lift: 0.6 is added to vertical
            // velocity while it is below 5, and walkSpeed drains by 0.1 per update; from 1.0 that
            // lasts about nine updates.
            if (attack && PlayerState.Falling.equals(state) && vehicle != null) {
                vehicle.setStateTime(vehicle.getStateTime() + deltaTime);
                if (vehicle.walkSpeed > 0.1F) {
                    if (getVelocity().y < 5.0F) {
                        getVelocity().add(0.0F, 0.6F);
                    }

                    if (vehicle.walkSpeed > 0.0F) {
                        vehicle.facingLeft = true;
                        vehicle.walkSpeed -= 0.1F;

                        if (vehicle.walkSpeed < 0.0F) {
                            vehicle.walkSpeed = 0.0F;
                        }
                    }
                }
            }

            // The vehicle sits behind the character at half its height: to its left when facing
            // right, at its right edge otherwise.
            if (vehicle != null) {
                if (facingRight) {
                    vehicle.getPosition().x = (getPosition().x -
                            vehicle.getSize().x);
                } else {
                    vehicle.getPosition().x = (getPosition().x
                            + getSize().x);
                }

                vehicle.getPosition().y = (getPosition().y + getSize().y / 2.0F);
                // jumpPower restarts at 5 on every draining update, so recovery waits until
                // deltaTime sums to 5 after the last drain, then sets attackCooldown to 1.
                if (vehicle.facingLeft) {
                    vehicle.jumpPower = 5.0F;
                }

                if (vehicle.jumpPower > 0.0F) {
                    vehicle.jumpPower -= deltaTime;
                    if (vehicle.jumpPower <= 0.0F) {
                        vehicle.attackCooldown = 1.0F;
                    }
                }

                // While attackCooldown runs, walkSpeed rises by 1 per update, capped at the
                // vehicle's health.
                if (vehicle.attackCooldown > 0.0F) {
                    ++vehicle.walkSpeed;

                    if (vehicle.walkSpeed > vehicle.health) {
                        vehicle.walkSpeed = vehicle.health;
                    }

                    vehicle.attackCooldown -= deltaTime;
                }
            }

            // LinkedActor segments bypass gravity, clamping and wall collision; the character's
            // position is not moved here for them.
            if (!(currentSegment instanceof LinkedActor)) {
                // Downward velocity left from the last update marks the character Falling and
                // ungrounded, which is how walking off a ledge is caught.
                if (state != PlayerState.Falling && getVelocity().y < 0.0F) {
                    setState(PlayerState.Falling);
                    grounded = false;
                }

                // getHitbox() serves as the acceleration vector: y is set to -22 and the vector
                // scaled by deltaTime, so at deltaTime 0.05 gravity adds -1.1.
                getHitbox().y = -22.0F;
                getHitbox().scl(deltaTime);
                getVelocity().add(getHitbox().x, getHitbox().y);

                // Clamps keep the sign: an x velocity of -35 with runSpeed 20 becomes -20, and y
                // stays within 10 either way.
                if (Math.abs(getVelocity().x) > runSpeed) {
                    getVelocity().x = (Math.signum(getVelocity().x) * runSpeed);
                }

                if (Math.abs(getVelocity().y) > 10.0F) {
                    getVelocity().y = (Math.signum(getVelocity().y) * 10.0F);
                }

                // Near-zero horizontal speed snaps to zero; a grounded character then stands,
                // switching to Fidget once its state time passes 2.
                if (Math.abs(getVelocity().x) < 0.2) {
                    getVelocity().x = (0.0F);
                    if (grounded) {
                        if (state != PlayerState.Fidget) {
                            setState(PlayerState.Standing);
                        }

                        if (getStateTime() > 2.0F) {
                            setState(PlayerState.Fidget);
                        }
                    }
                }

                // From here velocity holds this frame's displacement: speed 20 at deltaTime 0.05
                // moves 1 unit, restored to 20 by the division below.
                getVelocity().scl(deltaTime);
                bodyRect = rectangleCache.obtain();
                bodyRect.set(getPosition().x, getPosition().y, getSize().x, getSize().y);

                // horizontal pass: probe the wall column at the leading edge
                if (getVelocity().x > 0.0F) {
                    probe = (getPosition().x +
                            getSize().x + getVelocity().x);
                } else {
                    probe = (getPosition().x + getVelocity().x);
                }

                // top is the head row; probed rows start an eighth of the height above the feet,
                // so the tile underfoot is not collected.
                top = (int) (getPosition().y + getSize().y);
                WallCollider.fillWallRects(gameMap, (int) probe, (int) (getPosition().y +
                        getSize().y / 8.0F), (int) probe, top, wallRects, rectangleCache);

                // Only the first overlapping wall counts; x movement stops when that wall's y is
                // below top minus vertical velocity.
                bodyRect.x += getVelocity().x;
                touchingGround = false;
                for (Rectangle hitbox : wallRects) {
                    if (bodyRect.overlaps(hitbox)) {
                        if (hitbox.getY() < top - getVelocity().y) {
                            getVelocity().x = 0.0F;
                        }

                        if (grounded) {
                            touchingGround = true;
                        }

                        break;
                    }
                }

                // vertical pass: probe the wall row at the leading edge
                bodyRect.set(getPosition().x, getPosition().y, getSize().x, getSize().y);
                // The box was reset so the vertical test uses the unmoved x; the probe row is at
                // the head when rising and at the feet when falling.
                if (getVelocity().y > 0.0F) {
                    probe = (getPosition().y + getSize().y + getVelocity().y);
                } else {
                    probe = (getPosition().y + getVelocity().y);
                }

                WallCollider.fillWallRects(gameMap, (int) getPosition().x, (int) probe,
                        (int) (getPosition().x + getSize().x), (int) probe, wallRects, rectangleCache);

                bodyRect.y += getVelocity().y;
                for (Rectangle wallRect : wallRects) {
                    // Rising snaps the head under the wall; falling snaps the feet onto it and
                    // sets grounded. Zeroing y velocity keeps the add below from moving past the
                    // snap.
                    if (bodyRect.overlaps(wallRect)) {
                        if (getVelocity().y > 0.0F) {
                            getPosition().y = (wallRect.y -
                                    getSize().y);
                        } else {
                            getPosition().y = (wallRect.y + wallRect.height);
                            grounded = true;
                        }

                        getVelocity().y = 0.0F;
                        break;
                    }
                }

                rectangleCache.free(bodyRect);
                getPosition().add(getVelocity());
                // Undoes the deltaTime scaling; then 0.87 applies horizontal friction each update,
                // so 20 becomes 17.4.
                getVelocity().scl(1.0F / deltaTime);
                getVelocity().x = (getVelocity().x * 0.87F);
                setStateTime(getStateTime() + deltaTime);
            }

            // Sits outside the physics block, so it also runs for LinkedActor segments.
            collectItems(worldObjects, rectangleCache, gameObjectManager);
            // die sets state Dead, so the fall check below cannot fire in the same update.
            if (respawnX <= 0.0F && PlayerState.Dead != state) {
                die(false, worldObjects, soundSequencer, spawnManager, gameProvider, soundPool, floatingTextPool);
            }

            if (position.y < -10.0F && PlayerState.Dead != state) {
                die(true, worldObjects, soundSequencer, spawnManager, gameProvider, soundPool, floatingTextPool);
            }

            return false;
        }
    }

    /**
     * Queues a positional sound with the icon id, sets respawnX to 0 and Dead, then hands the kill
     * to SpawnManager with the fall flag.
     */
    private void die(boolean fell, WorldObjects worldObjects, SoundSequencer soundSequencer,
            SpawnManager spawnManager, GameProvider gameProvider,
            ObjectPool<SoundWithPosition> soundPool, ObjectPool<FloatingText> floatingTextPool) {
        SoundWithPosition sound = soundPool.obtain();
        sound.init(getIconId(), getPosition().x, getPosition().y, -1, soundSequencer.nextId());
        soundSequencer.sounds.add(sound);
        respawnX = 0.0F;
        setState(PlayerState.Dead);
        spawnManager.killActor(this, worldObjects, gameProvider, fell, floatingTextPool);
    }

    private void collectItems(WorldObjects worldObjects, Pool<Rectangle> rectangleCache,
            GameObjectManager gameObjectManager) {
        // Every object is tested, but only a colliding Explosion does anything, and only with a
        // GameObjectManager. Last contact times are kept per character sprite id, then hazard
        // sprite id, in damageByPlayer.
        Iterator<Integer> iterator = worldObjects.objectsById.keySet().iterator();

        while (iterator.hasNext()) {
            Integer objectId = iterator.next();
            WorldObject object = worldObjects.objectsById.get(objectId);

            if (Collisions.collidesWith(this, object, rectangleCache) && object instanceof Explosion &&
                    gameObjectManager != null) {
                Explosion hazard = (Explosion) object;
                Map<Integer, Double> contactTimes =
                        gameObjectManager.worldObjects.objectRemover.damageByPlayer.get(this.getSpriteId());
                if (contactTimes == null) {
                    contactTimes = new HashMap<Integer, Double>();
                    gameObjectManager.worldObjects.objectRemover.damageByPlayer.put(this.getSpriteId(),
                            contactTimes);
                }

                // apply the contact again only once its cooldown has passed
                Double lastContact = contactTimes.get(hazard.getSpriteId());
                if (lastContact == null) {
                    gameObjectManager.worldObjects.objectRemover.recordDamage(this, hazard,
                            gameObjectManager.world.getSimulationTime());
                    gameObjectManager.eventSink.applyDamage(this, hazard.power, hazard.bounces);
                } else if (gameObjectManager.world.getSimulationTime() - lastContact.doubleValue() > hazard.maxDistance) {
                    gameObjectManager.worldObjects.objectRemover.recordDamage(this, hazard,
                            gameObjectManager.world.getSimulationTime());
                    gameObjectManager.eventSink.applyDamage(this, hazard.power, hazard.bounces);
                }
            }
        }

    }

    /**
     * The actor segment is not shared with the copy: it belongs to the live character, and freeing
     * the copy frees its segment.
     */
    public final void copyCharacterFrom(PlayerCharacter other, ObjectPool<WeaponObject> weaponPool,
            ObjectPool<Creature> creaturePool) {
        // The private inputFlags stays with this instance.
        copyPlayerFrom(other, weaponPool, creaturePool);
        walkSpeed = other.walkSpeed;
        variant = other.variant;
        spriteName = other.spriteName;
        touchingGround = other.touchingGround;
    }

    @Override
    public void reset() {
        // Restores the constructor and field defaults and drops the segment, so a pooled character
        // keeps none from its last use.
        super.reset();
        currentSegment = null;
        lifetime = 10.0F;
        walkSpeed = 20.0F;
        variant = 0;
        spriteName = null;
    }
}
