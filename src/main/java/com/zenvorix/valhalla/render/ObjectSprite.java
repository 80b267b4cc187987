/*
 * Draws player attachments: a looping effect animation under a player's vehicle, and the held
 * weapon rotated to the player's aim, facing left or right by aim angle.
 */
package com.zenvorix.valhalla.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zenvorix.valhalla.sprites.FrameInfo;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.objects.Player2;

public class ObjectSprite {

    private static final String TAG = "b";
    public float x, y;

    public boolean visible = true;

    public static void drawEffect(Player2 player, SpriteLibrary sprites, Batch spriteBatch) {
        // Animation 7 is drawn as a 0.625-unit square, shifted down by the vehicle's height.
        spriteBatch.draw(sprites.animations.get(Short.valueOf((short) 7)).getKeyFrame(player.vehicle.getStateTime(), true), player.vehicle.getPosition().x, player.vehicle.getPosition().y - player.vehicle.getSize().y, 0.625f, 0.625f);
    }

    public static void drawTargetSprite(Player2 player, SpriteLibrary sprites, Batch spriteBatch) {
        if(player.weapon == null) return;
        float x = player.getPosition().x + player.getSize().x / 2f;
        // With size 1 by 1 at (0, 0), the draw point ends at (0.75, 0.25). The pivot then sits
        // back at the player's center x and half the weapon height up.
        float y = player.getPosition().y + player.getSize().y / 2f - player.getSize().y / 4f;

        FrameInfo f = sprites.weapons.get(player.weapon.getIconId());
        TextureRegion r;

        // Aim strictly between 90 and 270 degrees points left, so the left-facing region is used.
        if (player.aimRotation > 90 && player.aimRotation < 270) {
            r = f.leftRegion;
        } else {
            r = f.rightRegion;
        }

        float xScale = f.width, yScale = f.height;
        x = x + player.getSize().x / 4f;
        spriteBatch.draw(r, x, y,
                -player.getSize().x/4f, yScale/2f,
                xScale, yScale, 1, 1,
                player.aimRotation);
    }




}
