package com.zenvorix.valhalla.world.objects.projectile;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Player2;

public class ProjectileFactory {
    public static final String TAG = "b";

    /**
     * Fires from the player's centre along aimRotation plus angleOffset in radians, with
     * weapon.velocity as the launch speed. The centre is also passed in the width and height
     * slots.
     */
    public static Projectile create(Player2 player, int id, float angleOffset, ObjectPool<Projectile> pool) {
        float weaponHalfX = player.getPosition().x +
                player.getSize().x / 2.0F;
        float weaponHalfY = player.getPosition().y +
                player.getSize().y / 2.0F;
        Projectile projectile = pool.obtain();

        projectile.launch(player.getSpriteId(),
                id,
                player.weapon.velocity,
                player.aimRotation,
                angleOffset,
                player.weapon.speed,
                player.weapon.iconId,
                weaponHalfX,
                weaponHalfY,
                weaponHalfX,
                weaponHalfY,
                player.weapon.halfOrigin,
                player.weapon.cooldown,
                player.weapon.knockback,
                player.weapon.power,
                null);

        return projectile;
    }
}
