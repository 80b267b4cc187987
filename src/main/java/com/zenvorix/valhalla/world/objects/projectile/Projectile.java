/*
 * A pooled world object for shots, holding shooter id, angle, speed, cooldown, knockback and power
 * on top of WorldObject state. One launch builds velocity from an angle and a speed, the other
 * takes velocity directly, and relaunch refreshes only position, velocity, ids and angle. reset
 * zeroes every field and restores origin to DEFAULT_SIZE, so a launch without an override origin
 * starts from that box.
 */
package com.zenvorix.valhalla.world.objects.projectile;

import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.world.objects.WorldObject;

public class Projectile extends WorldObject {
    public int shooterId;
    public float angle;
    public float speed;
    public float cooldown;
    public float knockback;
    public float power;

    /**
     * Velocity is radius long along baseAngle, converted from degrees to radians, plus angleOffset
     * already in radians: 90 degrees with radius 10 gives about (0, 10). speed is only stored.
     */
    public final void launch(int shooterId, int id, float radius, float baseAngle,
                             float angleOffset, float speed, short iconId, float posX, float posY, float width,
                             float height, Vector2 halfOrigin, float cooldown, float knockback,
                             float power, Vector2 overrideOrigin) {
        double radians = 0.01745329251994329576923690768489D * baseAngle + angleOffset;
        super.init(posX, posY, (float) Math.cos(radians) * radius, (float) Math.sin(radians)
                * radius, 1.0F, 1.0F, width, height, halfOrigin.x, halfOrigin.y, id, iconId);
        this.shooterId = shooterId;
        this.angle = baseAngle;
        this.speed = speed;
        this.cooldown = cooldown;
        this.knockback = knockback;
        this.power = power;

        // A null overrideOrigin keeps the range box that reset set.
        if (overrideOrigin != null) {
            this.origin = overrideOrigin;
        }
    }

    /**
     * Uses setup instead of init; speed, cooldown, knockback and power keep their values.
     */
    public final void relaunch(int id, int shooterId, float angle, float posX, float posY,
                               float velX, float velY, short iconId) {
        super.setup(posX, posY, velX, velY, id, iconId);

        this.angle = angle;
        this.shooterId = shooterId;
    }

    /**
     * Takes velocity directly; speed and origin keep their previous values.
     */
    public final void launch(int id, int shooterId, float angle, float posX, float posY, float width,
                             float height, float originX, float originY, short iconId, float velX, float velY,
                             float cooldown, float knockback, float power) {
        super.init(posX, posY, velX, velY, 1.0F, 1.0F, width, height, originX, originY, id, iconId);
        this.angle = angle;
        this.shooterId = shooterId;
        this.cooldown = cooldown;
        this.knockback = knockback;
        this.power = power;
    }

    public final void copyFrom(Projectile other) {
        super.copyFrom(other);
        this.shooterId = other.shooterId;
        this.angle = other.angle;
        this.speed = other.speed;
        this.cooldown = other.cooldown;
        this.knockback = other.knockback;
        this.power = other.power;
    }

    @Override
    public void reset() {
        super.reset();
        this.shooterId = 0;
        this.angle = 0;
        this.speed = 0;
        this.cooldown = 0;
        this.knockback = 0;
        this.power = 0;
        this.origin = DEFAULT_SIZE;
    }

    public final float getDeltaX() {
        return position.x - bounds.x;
    }

    public final float getDeltaY() {
        return position.y - bounds.y;
    }
}
