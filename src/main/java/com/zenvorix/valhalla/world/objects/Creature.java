/*
 * World creature with walk speed, facing, attack cooldown, jump power and health, whose state time
 * lives in its own timer field. place sets position, a fixed 0.625 square size and the movement
 * values. copyCreatureFrom and reset support pooled copies.
 */
package com.zenvorix.valhalla.world.objects;

public class Creature extends WorldObject {
    public float walkSpeed;
    public boolean facingLeft;
    public float attackCooldown;
    public float jumpPower;
    public float health = 20;
    private float timer = 0.0F;

    /**
     * Only position, size, facing, walk speed, timer and icon id are set; velocity, bounds and all
     * other fields keep whatever values the object already had.
     */
    public final void place(float x, float y, boolean facingLeft, float walkSpeed, float timer, short iconId) {
        this.position.x = x;
        this.position.y = y;
        this.size.set(0.625F, 0.625F);
        this.facingLeft = facingLeft;
        this.walkSpeed = walkSpeed;
        this.timer = timer;
        this.iconId = iconId;
    }

    public final void copyCreatureFrom(Creature creature) {
        super.copyFrom(creature);
        this.walkSpeed = creature.walkSpeed;
        this.facingLeft = creature.facingLeft;
        // timer is copied here because the base copy only copies the inherited stateTime field.
        this.timer = creature.timer;
        this.attackCooldown = creature.attackCooldown;
        this.jumpPower = creature.jumpPower;
    }

    @Override
    public final float getStateTime() {
        return timer;
    }

    @Override
    public final void setStateTime(float stateTime) {
        this.timer = stateTime;
    }

    @Override
    public void reset() {
        super.reset();
        walkSpeed = 0.0F;
        facingLeft = false;
        timer = 0.0F;
        attackCooldown = 0.0F;
        jumpPower = 0.0F;
    }
}
