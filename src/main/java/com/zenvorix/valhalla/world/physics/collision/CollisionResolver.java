/*
 * Resolves one player's movement against solid tiles for a single step, testing the horizontal
 * axis first and then the vertical axis. For each axis it picks a one-tile-wide strip of tile
 * coordinates just past the edge the player is moving toward. WallCollider.fillWallRects fills
 * wallRects with pooled rectangles for that strip, and a pooled copy of the player box, shifted by
 * that axis's velocity, is tested against them. The velocity must already be a per-step
 * displacement, since it is added directly to positions. The tile bounds are kept in fields and
 * carry over between calls.
 */
package com.zenvorix.valhalla.world.physics.collision;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.collision.WallCollider;
import com.zenvorix.valhalla.world.objects.Player2;

public final class CollisionResolver {
    int tileMaxY;
    int tileMaxX;
    int tileMinY;

    int tileMinX;

    /**
     * A horizontal hit only zeroes velocity.x. A vertical hit snaps position.y flush against the
     * wall and zeroes velocity.y. Because of the break, only the first overlapping wall on each
     * axis is handled. The temporary rectangle is obtained from rectPool and returned to it within
     * this call.
     */
    public final void resolveCollisions(Player2 player, GameMap map, Array<Rectangle> wallRects, Pool<Rectangle> rectPool) {
        Rectangle player2Rect = rectPool.obtain();
        player2Rect.set(player.getPosition().x, player.getPosition().y, player.getSize().x, player.getSize().y);
        // When moving right, the strip is the column past the right edge: x 10.5, width 1 and
        // velocity 0.3 give (int) 11.8 = 11. When moving left or standing still, it is the column
        // under the left edge plus velocity.
        if (player.getVelocity().x > 0) {
            this.tileMaxX = (int) (player.getPosition().x + player.getSize().x + player.getVelocity().x);
            this.tileMinX = this.tileMaxX;
        } else {
            this.tileMaxX = (int) (player.getPosition().x + player.getVelocity().x);
            this.tileMinX = this.tileMaxX;
        }
        // The vertical span starts one eighth of the height above the feet, so the lowest part of
        // the body is left out of the horizontal test.
        this.tileMinY = (int) (player.getPosition().y + player.getSize().y / 8);
        this.tileMaxY = (int) (player.getPosition().y + player.getSize().y);

        WallCollider.fillWallRects(map, this.tileMinX, this.tileMinY, this.tileMaxX, this.tileMaxY, wallRects, rectPool);

        player2Rect.x += player.getVelocity().x;

        for (Rectangle wall : wallRects) {
            if (player2Rect.overlaps(wall)) {
                // An overlapping wall stops horizontal motion only when its y is below tileMaxY
                // minus velocity.y. At this point tileMaxY still holds the top-of-player row set
                // above.
                if (!(wall.getY() >= tileMaxY - player.getVelocity().y)) {
                    player.getVelocity().x = 0;
                }
                break;
            }
        }

        // The box is reset to its unshifted position so the vertical test does not include the
        // horizontal shift.
        player2Rect.set(player.getPosition().x, player.getPosition().y, player.getSize().x, player.getSize().y);

        if (player.getVelocity().y > 0) {
            this.tileMaxY = (int) (player.getPosition().y + player.getSize().y + player.getVelocity().y);
            this.tileMinY = this.tileMaxY;
        } else {
            this.tileMaxY = (int) (player.getPosition().y + player.getVelocity().y);
            this.tileMinY = this.tileMaxY;
        }
        this.tileMinX = (int) (player.getPosition().x);
        this.tileMaxX = (int) (player.getPosition().x + player.getSize().x);

        WallCollider.fillWallRects(map, this.tileMinX, this.tileMinY, this.tileMaxX, this.tileMaxY, wallRects, rectPool);

        player2Rect.y += player.getVelocity().y;

        for (Rectangle wall : wallRects) {
            if (player2Rect.overlaps(wall)) {
                // When moving up, the player's top is placed at the wall's bottom. Otherwise the
                // feet land on top of the wall, and landing is what sets grounded again.
                if (player.getVelocity().y > 0) {
                    player.getPosition().y = wall.y - player.getSize().y;
                } else {
                    player.getPosition().y = wall.y + wall.height;
                    player.grounded = true;
                }
                player.getVelocity().y = 0;
                break;
            }
        }

        rectPool.free(player2Rect);
    }
}
