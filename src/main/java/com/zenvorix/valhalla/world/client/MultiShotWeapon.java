package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.collision.ObjectObserver;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.physics.collision.PlayerPhysics;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

/**
 * Fires a weapon, spreading the shots when it fires more than one projectile at once.
 */
public class MultiShotWeapon extends PlayerPhysics
{
	private static final String TAG = "b";
	private float lastFireTime;
	private final ObjectObserver shotSource;

	/**
	 * Creates a new multi-shot weapon firing more than one projectile at once.
	 *
	 */
	public MultiShotWeapon(SpeedProvider speedProvider, ObjectObserver shotSource)
	{
		super(speedProvider);
		this.shotSource = shotSource;
	}

	@Override
	public final float getLastFireTime(Player2 player)
	{
		return lastFireTime;
	}

	@Override
	public final boolean fireWeapon(Player2 player, ObjectPool<Projectile> projectilesPool, CollisionListener listener)
	{
		WeaponObject weaponObject = player.weapon;

		if (weaponObject == null)
		{
			return false;
		}

		// A shot needs strictly more than the weapon's reloadTime since the last one; an equal
		// gap is rejected.
		if (!(world.getSimulationTime() - lastFireTime > weaponObject.reloadTime))
		{
			return false;
		}

		// The observer is notified before the fire times are updated.
		shotSource.onObjectChanged(player);

		// The same clock value is stored here and on the weapon item, so both report the same last
		// shot.
		lastFireTime = world.getSimulationTime();
		weaponObject.lastFireTime = world.getSimulationTime();

		float shotOffset = 0;

		// A single shot keeps offset 0; only multi-shot weapons spread.
		for (int i = 0; i < weaponObject.fireRate; i++)
		{
			if (weaponObject.fireRate > 1)
			{
				float shotSpacing = weaponObject.spread;
				// Example: fireRate 3, spread 10 gives offsets -10, 0 and 10.
				shotOffset = (-((weaponObject.fireRate - 1) * shotSpacing) / 2) + (shotSpacing * i);
			}

			listener.onCollide(player, shotOffset, projectilesPool);
		}

		return true;
	}

}
