/*
 * World object holding launch settings: power, gravity, drag, maximum distance, bounces and
 * damage. launch sizes and centres it on a point with icon id 42, and initProjectile places it
 * with a given state time. copyProjectileFrom and reset support pooled copies.
 */
package com.zenvorix.valhalla.world.objects;

import com.badlogic.gdx.math.Vector2;

public class Explosion extends WorldObject {
    public float power;
    public double gravity;
    /**
     * drag has package access, so code in this package such as ObjectTemplates can set it; launch
     * leaves it unchanged.
     */
    double drag;
    public double maxDistance;
    public int bounces;
    public double damage;

    public final void copyProjectileFrom(Explosion otherProjectile) {
        super.copyFrom(otherProjectile);
        power = otherProjectile.power;
        gravity = otherProjectile.gravity;
        drag = otherProjectile.drag;
        maxDistance = otherProjectile.maxDistance;
        bounces = otherProjectile.bounces;
        damage = otherProjectile.damage;
        stateTime = otherProjectile.stateTime;
    }

    public final void initProjectile(int id, float x, float y, float width, float height,
                                     float sessionTime, short iconId) {
        super.setup(x, y, width, height, id, iconId);
        // State time starts at the given session time rather than at zero.
        stateTime = sessionTime;
    }

    public final void launch(Vector2 entity, float velocity, double size,
                             double range, double gravity, int bounces,
                             int id, double damage) {
        // size is scaled by 0.0625 and the square is centred on the point. Size 16 at (10, 10)
        // gives a 1 by 1 object at (9.5, 9.5), with zero velocity and zero hitbox offset.
        float transformedSize = (float)size * 0.0625F;
        float x = entity.x - transformedSize / 2.0F;
        float y = entity.y - transformedSize / 2.0F;
        super.init(x, y, 0.0F, 0, 0, 0, x, y, transformedSize, transformedSize, id,  (short)42);
        this.maxDistance = range;
        this.power = velocity;
        this.gravity = gravity;
        this.bounces = bounces;
        this.damage = damage;
    }

    @Override
    public void reset() {
        super.reset();
        stateTime = 0.0F;
        maxDistance = 0.0D;
        power = 0.0F;
        gravity = 0.0D;
        bounces = 0;
        damage = 0.0D;
    }

    @Override
    public final float getStateTime() {
        return stateTime;
    }

    @Override
    public final void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }
}
