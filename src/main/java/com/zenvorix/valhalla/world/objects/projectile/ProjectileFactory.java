package com.zenvorix.valhalla.world.objects.projectile;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Player2;

public class ProjectileFactory {
    public static final String TAG = "b";

    /**
     * Fires from the player's centre along aimRotation plus angleOffset in radians, with
     * weapon.launchSpeed as the launch speed. The centre is also passed in the width and height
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
                player.weapon.launchSpeed,
                player.aimRotation,
                angleOffset,
                player.weapon.bulletSpeed,
                (short) player.weapon.bulletSpriteId,
                weaponHalfX,
                weaponHalfY,
                weaponHalfX,
                weaponHalfY,
                player.weapon.bulletSize,
                player.weapon.bulletCooldown,
                player.weapon.bulletKnockback,
                player.weapon.bulletPower,
                null);

        return projectile;
    }
}
