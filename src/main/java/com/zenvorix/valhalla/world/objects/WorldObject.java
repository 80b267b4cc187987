/*
 * Abstract base for pooled world objects. It holds position, velocity, hitbox offset, bounds and
 * size vectors, plus sprite id, icon id, state time, lifetime and origin. Subclasses fill it with
 * init, which sets all vectors, or with setup, which sets position and size only. They copy it
 * with copyFrom, and reset returns it to defaults when libGDX pools free it. The getters return
 * the live vectors, so changes made through them alter the object itself.
 */
package com.zenvorix.valhalla.world.objects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public abstract class WorldObject implements Pool.Poolable {
    public static final Vector2 DEFAULT_SIZE = new Vector2(24, 24);
    private static final String TAG = WorldObject.class.getSimpleName();
    protected float stateTime;
    protected int spriteId;
    /**
     * Each object starts with a reference to the single shared DEFAULT_SIZE vector. Changing that
     * vector in place changes the origin of every object still holding it; setOrigin replaces the
     * reference.
     */
    protected Vector2 origin = DEFAULT_SIZE;
    /**
     * -1 is the starting lifetime and is restored by reset.
     */
    protected float lifetime = -1;
    protected Vector2 position = new Vector2();
    protected Vector2 velocity = new Vector2();
    protected Vector2 hitbox = new Vector2();
    protected Vector2 bounds = new Vector2();
    protected Vector2 size = new Vector2();
    protected short iconId = -54;

    protected final void init(float newX, float newY, float velX, float velY, float offX, float offY,
                              float boundsX, float boundsY, float sizeX, float sizeY, int action, short iconId) {
        position.set(newX, newY);
        velocity.set(velX, velY);
        hitbox.set(offX, offY);
        bounds.set(boundsX, boundsY);
        size.set(sizeX, sizeY);
        spriteId = action;
        this.iconId = iconId;
    }

    /**
     * Velocity, hitbox and bounds keep their previous values, so a reused pooled object carries
     * them over unless reset ran first.
     */
    protected void setup(float newX, float newY, float sizeX, float sizeY, int action, short iconId) {
        position.set(newX, newY);
        size.set(sizeX, sizeY);
        spriteId = action;
        this.iconId = iconId;
    }

    /**
     * Values are written into this object's own vectors with set, so the two objects share no
     * vector. Origin and lifetime are not copied.
     */
    protected void copyFrom(WorldObject stateEntity) {
        this.position.set(stateEntity.position);
        this.velocity.set(stateEntity.velocity);
        this.hitbox.set(stateEntity.hitbox);
        this.bounds.set(stateEntity.bounds);
        this.size.set(stateEntity.size);
        this.spriteId = stateEntity.spriteId;
        this.iconId = stateEntity.iconId;
        this.stateTime = stateEntity.stateTime;
    }

    /**
     * Vectors are zeroed in place rather than replaced, so references handed out by the getters
     * stay attached to this object; origin keeps its current reference.
     */
    @Override
    public void reset() {
        position.set(0.0F, 0.0F);
        velocity.set(0.0F, 0.0F);
        hitbox.set(0.0F, 0.0F);
        bounds.set(0.0F, 0.0F);
        size.set(0.0F, 0.0F);
        spriteId = 0;
        iconId = -16;
        stateTime = 0.0F;
        lifetime = -1;
    }

    public final int getSpriteId() {
        return spriteId;
    }

    public final void setSpriteId(int spriteId) {
        this.spriteId = spriteId;
    }

    public final Vector2 getPosition() {
        return position;
    }

    /**
     * The object keeps the caller's vector itself. Later changes by the caller move this object,
     * and init, setup, copyFrom and reset write into the caller's vector.
     */
    public final void setPosition(Vector2 position) {
        this.position = position;
    }

    public final Vector2 getVelocity() {
        return velocity;
    }

    public final Vector2 getSize() {
        return size;
    }

    public final Vector2 getHitbox() {
        return hitbox;
    }

    public final Vector2 getOrigin() {
        return origin;
    }

    public final short getIconId() {
        return iconId;
    }

    public final Vector2 getBounds() {
        return bounds;
    }

    public final void setIconId(short iconId) {
        this.iconId = iconId;
    }

    public final void setSize(float x, float y) {
        size.set(x, y);
    }

    public float getStateTime() {
        return stateTime;
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    public final float getLifetime() {
        return lifetime;
    }

    public final void setLifetime(float lifetime) {
        this.lifetime = lifetime;
    }

    public final void setOrigin(Vector2 origin) {
        this.origin = origin;
    }
}
