/*
 * Geometry tests for world objects as axis-aligned boxes taken from position and size. One tests
 * an object against wall tiles one vertical velocity step ahead, and the other tests two objects
 * for overlap. Each borrows rectangles from the pool passed in and frees them before returning.
 */
package com.zenvorix.valhalla.world.collision;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.objects.WorldObject;

public final class Collisions {

    public static boolean collidesWithWalls(WorldObject e, GameMap gameMap, Pool<Rectangle> tileRectPool, Array<Rectangle> tileRects) {
        // The tile range is the box shifted by velocity.y and truncated to whole tile indices.
        // Position (3.25, 5.25), size (0.5, 0.5) and velocity.y 0.25 give x0 = x1 = 3, y1 = 5 and
        // y0 = 6, so cells (3,5) and (3,6) are collected. Only y takes the velocity into account.
        int x0 = (int) (e.getPosition().x);
        int x1 = (int) (e.getPosition().x + e.getSize().x);
        int y0 = (int) (e.getPosition().y + e.getSize().y + e.getVelocity().y);
        int y1 = (int) (e.getPosition().y + e.getVelocity().y);

        Rectangle entityRect = tileRectPool.obtain();
        entityRect.set(e.getPosition().x, e.getPosition().y, e.getSize().x, e.getSize().y);

        /* 从下边缘（y1）到上边缘（y0）收集墙砖 */
        WallCollider.fillWallRects(gameMap, x0, y1, x1, y0, tileRects, tileRectPool);

        /* 该行将实体的y坐标移动以考虑进行碰撞检查时的其速度 */
        entityRect.y += e.getVelocity().y;

        boolean collides = false;
        for (Rectangle tile : tileRects) {
            if (entityRect.overlaps(tile)) { collides = true; break; }
        }
        tileRectPool.free(entityRect);
        return collides;
    }

    public static boolean collidesWith(WorldObject a, WorldObject b, Pool<Rectangle> tileRectPool) {
        Rectangle ra = tileRectPool.obtain();
        ra.set(a.getPosition().x, a.getPosition().y, a.getSize().x, a.getSize().y);

        Rectangle rb = tileRectPool.obtain();
        rb.set(b.getPosition().x, b.getPosition().y, b.getSize().x, b.getSize().y);

        boolean overlaps = ra.overlaps(rb);
        tileRectPool.free(ra);
        tileRectPool.free(rb);
        return overlaps;
    }
}
