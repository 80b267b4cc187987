/*
 * Declares three callbacks for a Projectile meeting a wall, a PlayerCharacter or a Player2; each
 * also receives an ObjectPool of SoundWithPosition and an ObjectPool of Explosion.
 */
package com.zenvorix.valhalla.world;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

public interface ObjectUpdater {
    /**
     * The first argument is a fired bullet; the pool elements are the explosions it may leave.
     */
    void onWallHit(Projectile projectile, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<Explosion> projectiles);

    void onCharacterHit(Projectile projectile, PlayerCharacter playerCharacter, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<Explosion> projectiles);

    /**
     * Unlike onCharacterHit, this callback also receives the GameMode along with the Player2 that
     * was hit.
     */
    void onPlayerHit(Projectile projectile, Player2 player2, GameMode gameMode, ObjectPool<SoundWithPosition> gameSounds, ObjectPool<Explosion> projectiles);

}
