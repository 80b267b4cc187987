/*
 * Draws the client's world objects each frame from pooled copies taken under the sync buffer's
 * lock, so drawing never touches the shared list. Objects are drawn by kind: explosions and high
 * icon ids as looping animations, icon ids 1 to 3 as weapon frames, others as static regions.
 * Floating texts are only queued during render. renderLabels then draws them in screen space. Each
 * call to render returns the previous frame's copies to their pools, including queued labels, so
 * renderLabels must run after render and before the next render.
 */
package com.zenvorix.valhalla.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.zenvorix.valhalla.WorldObjectPools;
import com.zenvorix.valhalla.sprites.FrameInfo;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.world.client.ObjectSyncBuffer;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderer {
    private static final String TAG = "f";
    /**
     * Owned copies from the last render call; they stay valid only until the next render frees
     * them back to their pools.
     */
    public final List<WorldObject> entities;

    /**
     * Floating texts queued by render; they point into entities, so they must be drawn and cleared
     * before entities is freed again.
     */
    private final List<FloatingText> labels = new ArrayList<>();

    public EntityRenderer() {
        entities = new ArrayList<WorldObject>();
    }

    /**
     * Returns last frame's copies to their pools, copies the current world objects
     * and draws them; floating texts are kept for renderLabels.
     */
    public final void render(final SessionHolder sessionHolder, final SpriteLibrary sprites, final Batch spriteBatch, final ObjectPool<Explosion> animatedObjectPool, final ObjectPool<FloatingText> floatTextPool, final ObjectPool<Icon> pickupPool, final ObjectPool<Coin> effectPool, final ObjectPool<WeaponObject> weaponPool, final ObjectPool<Creature> creaturePool, final ObjectPool<ServerObject> objectPool, final ObjectPool<Collectible> particlePool) {
        // Each copy goes back to the pool matching its type before the list is refilled, so pooled
        // objects are reused rather than rebuilt every frame.
        for (WorldObject object : entities) {
            WorldObjectPools.freeObject(object, animatedObjectPool, floatTextPool, pickupPool, effectPool, weaponPool, creaturePool, objectPool, particlePool);
        }
        entities.clear();

        ObjectSyncBuffer syncBuffer = sessionHolder.getSession().getObjectSyncBuffer();
        List<WorldObject> entities = this.entities;
        // Copying is done while holding the buffer's list lock so another thread cannot change it
        // mid-iteration; drawing below works on the copies after the lock is released.
        synchronized (syncBuffer.objects) {
            for (WorldObject object : syncBuffer.objects) {
                WorldObject objectCopy = WorldObjectPools.copyObject(object, creaturePool, animatedObjectPool, effectPool, objectPool, floatTextPool, pickupPool, weaponPool, particlePool);
                entities.add(objectCopy);
            }
        }

        // draw is called without begin/end here, so the caller must have the batch drawing.
        for (WorldObject o : this.entities) {
            if (o instanceof Explosion) {
                Explosion p = (Explosion) o;
                // Animation frames loop on the object's own state time, keyed by its icon id.
                spriteBatch.draw(sprites.animations.get(Short.valueOf(p.getIconId())).getKeyFrame(p.getStateTime(), true), o.getPosition().x, o.getPosition().y, p.getSize().x, p.getSize().y);
            } else if (o instanceof FloatingText) {
                FloatingText text = (FloatingText) o;
                labels.add(text);
            } else if (!(o.getIconId() == 3 || o.getIconId() == 2 || o.getIconId() == 1)) {
                // Icon ids of 100 or more name animations; lower ids name static regions.
                if (o.getIconId() >= 100) {
                    spriteBatch.draw(sprites.animations.get(Short.valueOf(o.getIconId())).getKeyFrame(o.getStateTime(), true), o.getPosition().x, o.getPosition().y, o.getSize().x, o.getSize().y);
                } else {
                    spriteBatch.draw(sprites.regions.get(Short.valueOf(o.getIconId())), o.getPosition().x, o.getPosition().y, o.getSize().x, o.getSize().y);
                }
            } else {
                // Icon ids 1, 2 and 3 use the weapon frame's right-facing region at the frame's
                // own width and height, not the object's size.
                FrameInfo f = sprites.weapons.get(o.getIconId());
                spriteBatch.draw(f.rightRegion, o.getPosition().x, o.getPosition().y, f.width, f.height);
            }
        }
    }

    public final void renderLabels(final OrthographicCamera camera, final float yOffset, SpriteBatch spriteBatch, BitmapFont font) {
        for (FloatingText label : labels) {
            // World position is projected to screen pixels through the camera, then shifted up by
            // yOffset.
            Vector3 pos = new Vector3(label.getPosition().x, label.getPosition().y, 0f);
            camera.project(pos);
            pos.y += yOffset;
            spriteBatch.begin();
            // The label's icon id indexes the team color table, and begin/end wrap each label
            // separately.
            font.setColor(TeamColors.COLORS[label.getIconId()]);
            font.draw(spriteBatch, label.text, pos.x, pos.y);
            spriteBatch.end();
        }
        labels.clear();
    }
}
