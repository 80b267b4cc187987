package com.zenvorix.valhalla.world.objects.weapons;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.world.objects.WorldObject;

/**
 * A weapon, held by a player or lying in the world, with the stats of the bullets it fires.
 */
public class WeaponObject extends WorldObject {
    /** Pixels to world units, times one 15 ms world step. */
    private static final float PIXELS_PER_SECOND_TO_STEP = 0.0625F * 0.015F;

    /** Minimum seconds between two shots. */
    public float reloadTime;
    /** Bullets per shot. */
    public float fireRate;
    /** Radians between the bullets of one shot. */
    public float spread;
    /** World clock of the last shot. */
    public float lastFireTime;
    /** Launch speed of a bullet in world units per step, set by setRange. */
    public float launchSpeed;
    public float factor;
    public float bulletSpeed;
    public int bulletSpriteId;
    public final Vector2 bulletSize = new Vector2(0.3125F, 0.3125F);
    public float bulletPower;
    public float bulletCooldown;
    public float bulletKnockback;

    /** The bullets' launch speed, given in pixels per second. */
    public final void setRange(float pixelsPerSecond) {
        launchSpeed = pixelsPerSecond * PIXELS_PER_SECOND_TO_STEP;
    }

    public final void setBulletSize(float x, float y) {
        bulletSize.set(x, y);
    }

    @Override
    public final void setup(float newX, float newY, float sizeX, float sizeY, int action, short iconId) {
        super.setup(newX, newY, sizeX, sizeY, action, iconId);
    }

    public final void copyWeaponFrom(WeaponObject other) {
        super.copyFrom(other);
        reloadTime = other.reloadTime;
        fireRate = other.fireRate;
        spread = other.spread;
        lastFireTime = other.lastFireTime;
        launchSpeed = other.launchSpeed;
        factor = other.factor;
        bulletSpeed = other.bulletSpeed;
        bulletSpriteId = other.bulletSpriteId;
        bulletSize.set(other.bulletSize);
        bulletPower = other.bulletPower;
        bulletCooldown = other.bulletCooldown;
        bulletKnockback = other.bulletKnockback;
    }

    @Override
    public void reset() {
        super.reset();
        reloadTime = 0;
        fireRate = 0;
        spread = 0;
        lastFireTime = 0;
        launchSpeed = 0;
        factor = 0;
        bulletSpeed = 0;
        bulletSpriteId = 0;
        bulletSize.set(0.3125F, 0.3125F);
        bulletPower = 0;
        bulletCooldown = 0;
        bulletKnockback = 0;
    }
}
