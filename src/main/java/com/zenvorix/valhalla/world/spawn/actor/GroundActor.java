/*
 * Wander movement that also turns around before walking off a ledge, tested against the tile layer
 * named "layer_tile_walls".
 */
package com.zenvorix.valhalla.world.spawn.actor;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.world.objects.character.InputFlags;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;

public class GroundActor extends WanderActor {
    private static final String TAG3 = "b";
    private MapProvider mapProvider;

    // Sets the owner and the map used for ledge checks.
    public final void init(PlayerCharacter owner, MapProvider mapProvider) {
        super.setOwner(owner);
        this.mapProvider = mapProvider;
    }

    // Ticks movement, turns around at ledges in the facing direction.
    @Override
    public final void update(InputFlags inputFlags, float deltaTime) {
        // The ledge check runs after WanderActor, so it can only add a turn request; it never
        // clears one WanderActor already set.
        super.update(inputFlags, deltaTime);
        try {
            TiledMapTileLayer groundMap = (TiledMapTileLayer) mapProvider.getMap().map.getLayers().get("layer_tile_walls");
            // Positions are truncated and used directly as cell indexes. Facing right it tests the
            // cell below the front edge, e.g. x 4.7 and width 1 give column round(4 + 1) = 5 at
            // row y-1; facing left it tests column x. Airborne owners skip the test.
            int x = (int) owner.getPosition().x;
            if (!owner.grounded)
                return;
            int y = (int) owner.getPosition().y;
            if (owner.facingRight) {
                if (groundMap.getCell(Math.round(x + owner.getSize().x), y - 1) == null)
                    inputFlags.turnRequested = true;
            } else if (groundMap.getCell(x, y - 1) == null)
                inputFlags.turnRequested = true;
        } catch (Exception error) {
            // Any failure, such as a missing layer or a null map after reset, is printed and the
            // WanderActor flags stand.
            error.printStackTrace();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // init must run again before the next update.
        mapProvider = null;
    }
}
