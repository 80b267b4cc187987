/*
 * Lets projectile collision run without side effects: each wall, character and player hit callback
 * returns at once, so no sound or explosion is taken from the pools passed in.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.ObjectUpdater;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

/**
 * {@link ObjectUpdater} that ignores all events.
 */
public final class ClientWorldEmptyListener implements ObjectUpdater
{
	/**
	 * A wall hit leaves the projectile and both pools as they are.
	 */
	@Override
	public final void onWallHit(Projectile projectile, ObjectPool<SoundWithPosition> soundsPool, ObjectPool<Explosion> effectsPool)
	{
	}

	@Override
	public final void onCharacterHit(Projectile projectile, PlayerCharacter fighter, ObjectPool<SoundWithPosition> soundsPool, ObjectPool<Explosion> effectsPool)
	{
	}

	@Override
	public final void onPlayerHit(Projectile projectile, Player2 player, GameMode mode, ObjectPool<SoundWithPosition> soundsPool, ObjectPool<Explosion> effectsPool)
	{

	}

}
