/*
 * Double-buffers snapshot contents for a reader on another thread. Each update method builds
 * pooled copies in a private staging list, swaps them into a shared list while holding that list's
 * monitor, then frees the displaced copies to their pools after leaving the lock. Readers that
 * lock the same list, as cloneItemsInto does, therefore see either the whole previous set or the
 * whole new one, never objects already returned to a pool. Fighters go to cachedItems, world
 * objects to objects and projectiles to effects.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ObjectSyncBuffer
{
	private static final String TAG = "m";

	private final LocalIdProvider idProvider;

	/**
	 * Shared with readers and guarded by its own monitor, like objects and effects.
	 */
	private final List<Player2> cachedItems;
	/**
	 * Staging lists used only inside the update methods and empty between calls.
	 */
	private final List<Player2> newItems;
	private final List<Player2> oldItems;
	private final List<Projectile> newEffects;
	private final List<Projectile> oldEffects;
	private final List<WorldObject> newObjects;
	private final List<WorldObject> oldObjects;

	public final List<WorldObject> objects;
	public final List<Projectile> effects;

	public ObjectSyncBuffer(LocalIdProvider idProvider)
	{
		this.idProvider = idProvider;

		this.objects = new ArrayList<>();
		this.effects = new ArrayList<>();

		this.cachedItems = new ArrayList<>();
		this.newItems = new ArrayList<>();
		this.oldItems = new ArrayList<>();
		this.newEffects = new ArrayList<>();
		this.oldEffects = new ArrayList<>();
		this.newObjects = new ArrayList<>();
		this.oldObjects = new ArrayList<>();
	}

	/**
	 * Appends pooled copies of the cached fighters without clearing target, so the caller owns the
	 * copies and must free them back to the pools.
	 */
	public final void cloneItemsInto(List<Player2> target, FighterPool pool,
									 ObjectPool<Creature> creaturePool,
									 ObjectPool<WeaponObject> weaponPool)
	{
		Player2 item;

		synchronized (cachedItems)
		{
			for (Player2 cacheItem : cachedItems)
			{
				item = pool.obtain();
				item.copyPlayerFrom(cacheItem, weaponPool, creaturePool);
				target.add(item);
			}
		}
	}

	/**
	 * Snapshot [A, L, B], where L has the local id, stages [A, B] and then inserts a copy of
	 * player at index 1, giving [A, P, B]. If player is null, the local slot is simply dropped,
	 * giving [A, B]. If the local id appears more than once, only the last index is kept.
	 */
	final void updateItems(GameSnapshot state, Player2 player,
						   FighterPool playerPool, ObjectPool<Creature> creaturePool, ObjectPool<WeaponObject> weaponPool)
	{
		Player2 newItem;
		List<Player2> srcItems = state.objects;

		//The snapshot's copy of the local player is skipped and replaced by the given local player,
		//kept at the same index
		int playerIdx = -1;
		for (int i = 0; i < srcItems.size(); i++)
		{
			Player2 srcItem = srcItems.get(i);
			if (srcItem.getSpriteId() == idProvider.getLocalPlayerId())
			{
				playerIdx = i;
			}
			else
			{
				newItem = playerPool.obtain();
				newItem.copyPlayerFrom(srcItem, weaponPool, creaturePool);
				newItems.add(newItem);
			}
		}

		//pull local player into makeshift buffer
		if (playerIdx >= 0 && player != null)
		{
			newItem = playerPool.obtain();
			newItem.copyPlayerFrom(player, weaponPool, creaturePool);
			newItems.add(playerIdx, newItem);
		}

		synchronized (cachedItems)
		{
			// Displaced copies are moved out under the lock but freed only after it is released,
			// keeping the lock short.
			oldItems.addAll(cachedItems);
			cachedItems.clear();
			cachedItems.addAll(newItems);
		}

		newItems.clear();

		for (Player2 item : oldItems) { playerPool.freeFighter(item, creaturePool, weaponPool); }
		oldItems.clear();
	}

	/**
	 * Frees each displaced object to the pool for its class, checked in the order listed. Any
	 * other class makes the method throw IllegalArgumentException.
	 */
	final void updateObjects(GameSnapshot state,
							 ObjectPool<Explosion> projectilePool, ObjectPool<FloatingText> textPool, ObjectPool<Icon> iconPool,
							 ObjectPool<Coin> coinPool, ObjectPool<WeaponObject> weaponPool,
							 ObjectPool<Creature> creaturePool, ObjectPool<ServerObject> serverPool)
	{
		WorldObject newObject;

		// Only Explosion and FloatingText keep their types; every other object is copied into an
		// Icon.
		for (WorldObject srcObject : state.objectsById.values())
		{
			if (srcObject instanceof Explosion)
			{
				Explosion projectile = projectilePool.obtain();
				newObject = projectile;
				projectile.copyProjectileFrom((Explosion)srcObject);
			}
			else if (srcObject instanceof FloatingText)
			{
				FloatingText text = textPool.obtain();
				newObject = text;
				text.copyTextFrom((FloatingText)srcObject);
			}
			else
			{
				Icon icon = iconPool.obtain();
				newObject = icon;
				icon.copyFrom(srcObject);
			}

			newObjects.add(newObject);
		}

		synchronized (objects)
		{
			oldObjects.addAll(objects);
			objects.clear();
			objects.addAll(newObjects);
		}

		newObjects.clear();

		for (WorldObject object : oldObjects)
		{
			if (object instanceof Explosion) { projectilePool.free((Explosion)object);  }
			else if (object instanceof Icon)  { iconPool.free((Icon)object); }
			else if (object instanceof Coin) { coinPool.free((Coin)object); }
			else if (object instanceof WeaponObject) { weaponPool.free((WeaponObject)object); }
			else if (object instanceof Creature) { creaturePool.free((Creature)object); }
			else if (object instanceof ServerObject) { serverPool.free((ServerObject)object); }
			else if (object instanceof FloatingText) { textPool.free((FloatingText)object); }
			else { throw new IllegalArgumentException("invalid object type " + object.getClass()); }
		}

		oldObjects.clear();
	}

	/**
	 * Flattens the snapshot's nested enemyGroups maps into one list and appends copies of
	 * localEffects after them. A null localEffects map gives snapshot effects only. All copies
	 * come from, and go back to, the single pool.
	 */
	final void updateEffects(GameSnapshot state, Map<Integer, Projectile> localEffects, ObjectPool<Projectile> pool)
	{
		Projectile newEffect;
		Map<Integer, Map<Integer, Projectile>> effectsList = state.enemyGroups;

		for (Integer projectileId : effectsList.keySet())
		{
			for (Projectile srcEffect : effectsList.get(projectileId).values())
			{
				newEffect = pool.obtain();
				newEffect.copyFrom(srcEffect);
				newEffects.add(newEffect);
			}
		}

		if (localEffects != null)
		{
			for (Projectile srcEffect : localEffects.values())
			{
				newEffect = pool.obtain();
				newEffect.copyFrom(srcEffect);
				newEffects.add(newEffect);
			}
		}

		synchronized (effects)
		{
			oldEffects.addAll(effects);
			effects.clear();
			effects.addAll(newEffects);
		}

		newEffects.clear();

		for (Projectile effect : oldEffects)
		{
			pool.free(effect);
		}

		oldEffects.clear();
	}
}
