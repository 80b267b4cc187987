/*
 * Advances one player's movement for one simulation step. update turns the input flags into
 * velocity and state changes, updates an attached vehicle and adds gravity, then clamps speeds. It
 * then converts velocity to a per-step displacement, lets CollisionResolver trim it against walls,
 * moves the player and converts velocity back. fireWeapon releases shots through the
 * CollisionListener and uses world.getSimulationTime as its clock. One CollisionResolver is kept
 * per instance, so its tile-bound fields are shared by every player updated through it.
 */
package com.zenvorix.valhalla.world.physics.collision;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

public class PlayerPhysics {
    @SuppressWarnings("unused")
    private static final String TAG = "b";

    private CollisionResolver collisionResolver;
    protected final SpeedProvider world;

    public PlayerPhysics(SpeedProvider world) {
        this.world = world;
        this.collisionResolver = new CollisionResolver();
    }

    /**
     * deltaTime must be nonzero because velocity is divided by it near the end. When firstUpdate
     * is set, all input flags are cleared before anything else runs.
     */
    public final void update(float deltaTime, Player2 player, Pool<Rectangle> rectPool,
                             GameMap map, Array<Rectangle> collidable,
                             ObjectPool<Projectile> projectiles,
                             CollisionListener collisionListener,
                             boolean firstUpdate) {

        if (firstUpdate) {
            player.attack = false;
            player.jetpack = false;
            player.moveRight = false;
            player.moveLeft = false;
            player.jump = false;

            player.respawnX = 100.0F;
        }

        if (deltaTime == 0) throw new IllegalStateException("delta cannot be 0!");

        // deaths counts down by one on every call. A Respawning player becomes Standing once
        // deaths reaches zero. A Dead player only has its state time advanced. Both states return
        // before any movement is applied.
        if (player.deaths > 0) {
            player.deaths--;
        }
        if (Player2.PlayerState.Respawning.equals(player.state)) {
            if (player.deaths <= 0) {
                player.setState(Player2.PlayerState.Standing);
            }
            return;
        } else if (Player2.PlayerState.Dead.equals(player.state)) {
            player.setStateTime(player.getStateTime() + deltaTime);
            return;
        }

        if (player.attack) fireWeapon(player, projectiles, collisionListener);

        // Each held direction adds 1.2 per step, up to 10. Holding both directions cancels out,
        // and facingRight ends up true because right is applied last.
        if (player.moveLeft) {
            player.getVelocity().x -= 1.2F;
            if (player.getVelocity().x < -10.0F)
                player.getVelocity().x = -10.0F;
            if (player.grounded) {
                player.setState(Player2.PlayerState.Walking);
            }
            player.facingRight = false;
        }

        if (player.moveRight) {
            player.getVelocity().x += 1.2F;
            if (player.getVelocity().x > 10.0F)
                player.getVelocity().x = 10.0F;
            if (player.grounded) {
                player.setState(Player2.PlayerState.Walking);
            }
            player.facingRight = true;
        }

        // Leaving the ground stamps the wall-clock time. velocity.y is set to 10 only while fewer
        // than 5 ms have passed since that stamp. Releasing jump cuts any upward speed to at most
        // 5.
        if (player.jump) {
            if (player.grounded) {
                player.grounded = false;
                player.setState(Player2.PlayerState.Jumping);
                player.timestamp = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - player.timestamp < 5L) {
                player.getVelocity().y = 10.0F;
            }
        } else {
            if (player.getVelocity().y > 0) {
                player.getVelocity().y = Math.min(player.getVelocity().y, 5.0F);
            }
        }

        // facingLeft is cleared every step and set again only by the jetpack branch, so it marks
        // the steps in which thrust was applied.
        if (player.vehicle != null) {
            player.vehicle.facingLeft = false;
        }


        // Thrust applies only while Falling with a vehicle whose walkSpeed is above 0.1. It adds
        // 0.6 to velocity.y while that is under 5, and drains walkSpeed by 0.1, floored at 0. For
        // example, walkSpeed 0.15 drops to 0.05, which blocks thrust on the next step.
        if (player.jetpack) {
            if (Player2.PlayerState.Falling.equals(player.state) && player.vehicle != null) {
                player.vehicle.setStateTime(player.vehicle.getStateTime() + deltaTime);

                if (player.vehicle.walkSpeed > 0.1f) {

                    if (player.getVelocity().y < 5.0F)
                        player.getVelocity().add(0, 0.6F);

                    if (player.vehicle.walkSpeed > 0) {
                        player.vehicle.facingLeft = true;
                        player.vehicle.walkSpeed -= 0.1f;
                        if (player.vehicle.walkSpeed < 0) {
                            player.vehicle.walkSpeed = 0;
                        }
                    }
                }
            }
        }

        // The vehicle sits behind the player: to its left when the player faces right, to its
        // right otherwise, and half the player's height up.
        if (player.vehicle != null) {
            if (player.facingRight) {
                player.vehicle.getPosition().x = player.getPosition().x - player.vehicle.getSize().x;
            } else {
                player.vehicle.getPosition().x = player.getPosition().x + player.getSize().x;
            }
            player.vehicle.getPosition().y = player.getPosition().y + player.getSize().y / 2;

            // After a thrust step, jumpPower is reset to 5 and counts down by deltaTime. When it
            // reaches zero, attackCooldown is set to 1. While attackCooldown is positive,
            // walkSpeed refills by 1 per step, capped at vehicle.health.
            if (player.vehicle.facingLeft) {
                player.vehicle.jumpPower = 5.0F;
            }
            if (player.vehicle.jumpPower > 0) {
                player.vehicle.jumpPower -= deltaTime;
                if (player.vehicle.jumpPower <= 0) {
                    player.vehicle.attackCooldown = 1f;
                }
            }

            if (player.vehicle.attackCooldown > 0) {
                player.vehicle.walkSpeed += 1.0F;
                if (player.vehicle.walkSpeed > player.vehicle.health) {
                    player.vehicle.walkSpeed = player.vehicle.health;
                }
                player.vehicle.attackCooldown -= deltaTime;
            }
        }

        // Any downward velocity switches the player to Falling and clears grounded.
        if (player.state != Player2.PlayerState.Falling && player.getVelocity().y < 0) {
            player.setState(Player2.PlayerState.Falling);
            player.grounded = false;
        }

        // The hitbox vector serves as acceleration: y is set to -22, the whole vector (including
        // whatever x holds) is scaled by deltaTime, and it is added to velocity.
        player.getHitbox().y = -22.0F;
        player.getHitbox().scl(deltaTime);
        player.getVelocity().add(player.getHitbox().x, player.getHitbox().y);
        if (Math.abs(player.getVelocity().x) > 10.0F) {
            player.getVelocity().x = Math.signum(player.getVelocity().x) * 10.0F;
        }

        if (Math.abs(player.getVelocity().y) > 10.0F) {
            player.getVelocity().y = Math.signum(player.getVelocity().y) * 10.0F;
        }
        // Horizontal speeds below 0.2 snap to zero, and a grounded player then returns to
        // Standing.
        if (Math.abs(player.getVelocity().x) < 0.2) {
            player.getVelocity().x = 0.0f;
            if (player.grounded) {
                player.setState(Player2.PlayerState.Standing);
            }
        }
        // Velocity becomes a per-step displacement for collision and movement; for example, 10 at
        // delta 0.016 moves 0.16. It is scaled back to per-second units right afterwards.
        player.getVelocity().scl(deltaTime);

        collisionResolver.resolveCollisions(player, map, collidable, rectPool);

        player.getPosition().add(player.getVelocity());
        player.getVelocity().scl(1 / deltaTime);
        // Horizontal speed keeps 87% each step, which acts as friction.
        player.getVelocity().x *= 0.87F;
        player.setStateTime(player.getStateTime() + deltaTime);
    }

    /**
     * Fires only when more than the weapon's reloadTime has passed since the last shot, with
     * world.getSimulationTime() as the clock. Returns whether a shot was fired.
     */
    protected boolean fireWeapon(Player2 player, ObjectPool<Projectile> projectiles, CollisionListener collisionListener) {
        if (player.weapon == null) return false;
        // One trigger releases weapon.fireRate pellets, and each pellet is passed to
        // collisionListener.onCollide with its own horizontal offset.
        if (world.getSimulationTime() - getLastFireTime(player) > player.weapon.reloadTime) {
            player.weapon.lastFireTime = world.getSimulationTime();
            float startX = 0;
            for (int i = 0; i < player.weapon.fireRate; i++) {
                // with several pellets, each one is offset by the weapon spread
                if (player.weapon.fireRate > 1) {
                    // Pellets spread evenly around the aim, e.g. spread 2 with 3 pellets gives -2, 0
                    // and 2. A single pellet gets offset 0.
                    startX = -player.weapon.spread * (player.weapon.fireRate - 1) / 2 + player.weapon.spread * i;
                }
                collisionListener.onCollide(player, startX, projectiles);
            }
            return true;
        }
        return false;
    }

    /**
     * Expects player.weapon to be non-null; fireWeapon checks for that before calling.
     */
    public float getLastFireTime(Player2 player) {
        return player.weapon.lastFireTime;
    }
}
