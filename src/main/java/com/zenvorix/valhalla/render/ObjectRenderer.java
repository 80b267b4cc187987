/*
 * Draws projectile effects each frame from pooled copies of the session's effect list. Copies from
 * the previous call are returned to the pool, fresh copies are taken under the list's lock, and
 * each copy is drawn rotated by its angle. A projectile is skipped while it is still within its
 * shooter's weapon length. The caller owns the projectiles list between calls and must have the
 * batch drawing.
 */
package com.zenvorix.valhalla.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.client.ObjectSyncBuffer;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

import java.util.List;

public final class ObjectRenderer {
    public static void render(final List<Projectile> projectiles, final SessionHolder sessionHolder, final SpriteLibrary sprites,
                              final Batch spriteBatch, final List<Player2> objects, final ObjectPool<Projectile> projectilePool) {
        // Last frame's copies go back to the pool before the list is refilled.
        for(Projectile p : projectiles) {
            projectilePool.free(p);
        }
        projectiles.clear();

        final ObjectSyncBuffer syncBuffer2 = sessionHolder.getSession().getObjectSyncBuffer();
        final List<Projectile> list = projectiles;
        synchronized(syncBuffer2.effects) {
            for (Projectile projectile2 : syncBuffer2.effects) {
                Projectile p = projectilePool.obtain();
                p.copyFrom(projectile2);
                list.add(p);
            }
        }

        for (final Projectile o : list) {
            // Straight-line length of the projectile's delta, e.g. deltas 3 and 4 give 5.
            final double distance = Math.sqrt(Math.pow(o.getDeltaX(),2) + Math.pow(o.getDeltaY(), 2));
            Player2 fighter = null;
            // Scans every player, so if several share the shooter's sprite id the last one wins.
            for(Player2 fighter1 : objects) {
                if(fighter1.getSpriteId() == o.shooterId) fighter = fighter1;
            }
            // projectiles that have not yet travelled past the shooter's weapon are not drawn
            if (fighter != null && fighter.weapon != null && fighter.weapon.getSize().x < distance) {
                // Icon ids of 2000 or more come from the projectile loader, lower ids from the
                // shared region table; the origin (0, 0) rotates the sprite about its lower-left
                // corner.
                if(o.getIconId() >= 2000) {
                    spriteBatch.draw(sprites.projectileLoader.projectiles.get((short)(o.getIconId())).region, o.getPosition().x, o.getPosition().y, 0.0f, 0.0f, o.getSize().x, o.getSize().y, 1.0f, 1.0f, o.angle);
                } else {
                    spriteBatch.draw(sprites.regions.get(Short.valueOf(o.getIconId())), o.getPosition().x, o.getPosition().y, 0.0f, 0.0f, o.getSize().x, o.getSize().y, 1.0f, 1.0f, o.angle);
                }
            } else if (fighter == null || fighter.weapon == null) {
                if(o.getIconId() >= 2000) {
                    spriteBatch.draw(sprites.projectileLoader.projectiles.get((short)(o.getIconId())).region, o.getPosition().x, o.getPosition().y, 0.0f, 0.0f, o.getSize().x, o.getSize().y, 1.0f, 1.0f, o.angle);
                } else {
                    spriteBatch.draw(sprites.regions.get(Short.valueOf(o.getIconId())), o.getPosition().x, o.getPosition().y, 0.0f, 0.0f, o.getSize().x, o.getSize().y, 1.0f, 1.0f, o.angle);
                }
            }
        }
    }
}
