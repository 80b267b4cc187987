/*
 * Collects a unit rectangle for each occupied cell of the map's "layer_tile_walls" tile layer
 * inside an inclusive tile range. The output array is reused, and its earlier contents go back to
 * the pool first.
 */
package com.zenvorix.valhalla.world.collision;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.map.GameMap;

/**
 * 该类收集地图给定区域内墙砖的矩形
 */
public class WallCollider {

    private static final String TAG = "e";

    public static void fillWallRects(GameMap gameMap, int startX, int startY, int endX, int endY,
                                     Array<Rectangle> tileRects, Pool<Rectangle> tileRectPool) {
        // If the game map or its tiled map is null, the exception's stack trace is printed and the
        // method returns early. tileRects then keeps whatever it held before.
        try {
            if (gameMap == null) {
                throw new IllegalArgumentException("gamemap cannot be null!");
            }
            if (gameMap.map == null) {
                throw new IllegalArgumentException("gamemap.map cannot be null!");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        TiledMapTileLayer tileLayer = (TiledMapTileLayer) gameMap.map.getLayers().get("layer_tile_walls");
        tileRectPool.freeAll(tileRects);
        tileRects.clear();

        /* 从区域中读出所有砖块 */
        for (int y = startY; y <= endY; y++) {
            for (int x = startX; x <= endX; x++) {
                TiledMapTileLayer.Cell cell = tileLayer.getCell(x, y);
                if (cell != null) {
                    Rectangle rect = tileRectPool.obtain();
                    rect.set(x, y, 1.0f, 1.0f);
                    tileRects.add(rect);
                }
            }
        }
    }
}
