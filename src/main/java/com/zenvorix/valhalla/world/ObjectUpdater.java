package com.zenvorix.valhalla.world;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

public interface ObjectUpdater {
    /**
     * The first argument and the pool elements are two different Projectile classes. One comes
     * from objects.projectile and the other from objects.
     */
    void collide(com.zenvorix.valhalla.world.objects.projectile.Projectile projectile, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<com.zenvorix.valhalla.world.objects.Projectile> projectiles);

    void collide(Projectile projectile, PlayerCharacter playerCharacter, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<com.zenvorix.valhalla.world.objects.Projectile> projectiles);

    void collide(Projectile projectile, Player2 player2, GameMode gameMode, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<com.zenvorix.valhalla.world.objects.Projectile> projectiles);

}
