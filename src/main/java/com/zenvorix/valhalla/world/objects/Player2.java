/*
 * Player state: input flags and their timestamp, movement and PlayerState data, respawn point,
 * death count, and optional weapon and vehicle references. applyInput copies an InputCommand into
 * the flags, and clearInput drops the movement and attack flags. setState changes the PlayerState
 * and restarts state time only on a real change. Three init methods set different amounts of
 * state. copyPlayerFrom makes a copy whose weapon and vehicle come from pools, and reset returns
 * the object to defaults for pooling, leaving state null until an init method runs.
 */
package com.zenvorix.valhalla.world.objects;

import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public class Player2 extends WorldObject {
    private static final String TAG = "d";

    // Flag variables
    public boolean moveLeft = false;
    public boolean moveRight = false;
    public boolean jump = false;
    public boolean jetpack = false;
    public boolean attack = false;
    public boolean dropWeapon = false;
    // Time of control events
    public long timestamp;

    public float runSpeed = 10.0f;
    private float gravityScale = 10;

    // Respawn variables
    public float respawnX;
    public float respawnY;

    public int deaths = 0;
    public long respawnTime = 0;

    public PlayerState state = PlayerState.Standing;
    public boolean facingRight = true;
    public float aimRotation;
    public boolean grounded = true;
    // CAREFUL, NEED TO IF CHECK BEFORE ACCESSING THESE.
    // WARNING: can be null
    public WeaponObject weapon = null;
    public Creature vehicle = null;
    // Player lifecycle variables
    public boolean dead = false;

    /**
     * Spawn setup. Velocity and hitbox offset are zeroed and bounds come from the arguments. State
     * time restarts at zero, the player is grounded and facing right, and weapon and vehicle are
     * cleared. deaths, dead and the input flags keep their values.
     */
    public final void initPlayer(int newAction, float newX, float newY, float newBoundsX, float newBoundsY,
                           float width, float height, PlayerState initState, float respawnX, float respawnY, short iconId) {
        super.init(newX, newY, 0.0F, 0.0F, 0.0F, 0.0F, newBoundsX, newBoundsY, width, height, newAction, iconId);
        state = initState;
        facingRight = true;
        stateTime = 0.0F;
        grounded = true;
        this.respawnX = respawnX;
        this.respawnY = respawnY;
        weapon = null;
        vehicle = null;
    }

    /**
     * Uses the base setup, so velocity, hitbox and bounds keep their previous values. Respawn
     * point, grounded and dead are untouched, and the weapon and vehicle references are stored as
     * given.
     */
    public final void initLite(int newAction, float newX, float newY, float width, float height, float aimRotation, PlayerState initState, float initStateTime,
                               boolean facingRight, WeaponObject weapon, Creature vehicle, short iconId) {
        super.setup(newX, newY, width, height, newAction, iconId);
        this.aimRotation = aimRotation;
        this.state = initState;
        this.stateTime = initStateTime;
        this.facingRight = facingRight;
        this.weapon = weapon;
        this.vehicle = vehicle;
    }

    /**
     * Sets every listed field from the arguments, with hitbox offset and bounds zeroed; deaths,
     * respawnTime and the input flags are not touched.
     */
    public final void initFull(int action, float x, float y, float velX, float velY, float width, float height, float aimRotation, PlayerState state,
                               float stateTime, boolean facingRight, WeaponObject weapon, Creature vehicle, float respawnX, float respawnY, boolean grounded, boolean dead, short iconId) {
        super.init(x, y, velX, velY, 0.0F, 0.0F, 0.0F, 0.0F, width, height, action, iconId);
        this.aimRotation = aimRotation;
        this.state = state;
        this.stateTime = stateTime;
        this.facingRight = facingRight;
        this.weapon = weapon;
        this.vehicle = vehicle;
        this.respawnX = respawnX;
        this.respawnY = respawnY;
        this.grounded = grounded;
        this.dead = dead;
    }

    /**
     * Copies all scalar state and input flags. A non-null weapon or vehicle is copied into a newly
     * obtained pool object, so the copy holds its own instances instead of the source's.
     */
    public final void copyPlayerFrom(Player2 player, ObjectPool<WeaponObject> weaponPool, ObjectPool<Creature> creaturePool) {
        super.copyFrom(player);
        state = player.state;
        facingRight = player.facingRight;
        stateTime = player.stateTime;
        grounded = player.grounded;
        moveLeft = player.moveLeft;
        moveRight = player.moveRight;
        jump = player.jump;
        jetpack = player.jetpack;
        dropWeapon = player.dropWeapon;
        timestamp = player.timestamp;
        aimRotation = player.aimRotation;
        attack = player.attack;
        respawnX = player.respawnX;
        respawnY = player.respawnY;
        deaths = player.deaths;
        if (player.weapon != null) {
            weapon = weaponPool.obtain();
            weapon.copyWeaponFrom(player.weapon);
        }
        if (player.vehicle != null) {
            vehicle = creaturePool.obtain();
            vehicle.copyCreatureFrom(player.vehicle);
        }
        dead = player.dead;
        respawnTime = player.respawnTime;
    }

    /**
     * Each call overwrites all seven input fields from the command; timestamp is not set here.
     */
    public final void applyInput(InputCommand command) {
        moveLeft = command.isLeft();
        moveRight = command.isRight();
        jump = command.isJump();
        jetpack = command.isJetpack();
        attack = command.isAttack();
        aimRotation = command.getAimRotation();
        dropWeapon = command.isDropWeapon();
    }

    /**
     * Walking to Walking keeps the current state time; Walking to Jumping resets it to 0.
     */
    public final void setState(PlayerState nextState) {
        if (nextState != state) {
            stateTime = 0.0F;
        }
        state = nextState;
    }

    @Override
    public final float getStateTime() {
        return stateTime;
    }

    @Override
    public final void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    @Override
    public void reset() {
        super.reset();
        moveLeft = false;
        moveRight = false;
        jump = false;
        jetpack = false;
        attack = false;
        dropWeapon = false;
        timestamp = 0;
        respawnX = 0;
        respawnY = 0;
        deaths = 0;
        // state becomes null, so any code that reads state after a reset needs an init method to
        // run first.
        state = null;
        facingRight = true;
        stateTime = 0;
        grounded = true;
        aimRotation = 0.0F;
        vehicle = null;
        weapon = null;
        dead = false;
        respawnTime = 0;
    }

    /**
     * dropWeapon, aimRotation and timestamp keep their values.
     */
    public final void clearInput() {
        jump = false;
        moveRight = false;
        moveLeft = false;
        jetpack = false;
        attack = false;
    }

    public enum PlayerState {
        Standing,
        Walking,
        Jumping,
        Falling,
        Respawning,
        Dead,
        Fidget,
    }
}
