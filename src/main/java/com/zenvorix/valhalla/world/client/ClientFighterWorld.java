/*
 * Re-predicts the local fighter and its own projectiles from each server snapshot. updateWorld
 * copies the local fighter and its projectile group out of the snapshot into pooled objects, then
 * replays buffered input commands step by step from the snapshot's game time up to the current
 * tick, moving the fighter through multiShotWeapon and colliding projectiles each step. During the
 * replay MultiShotWeapon calls back into onObjectChanged and onCollide, so new shots go into
 * currentObjects. The results replace localFighter and previousObjects, and the prior update's
 * objects go back to their pools.
 */
package com.zenvorix.valhalla.world.client;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.worldupdate.FighterMissingException;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.CollisionListener;
import com.zenvorix.valhalla.world.collision.ObjectObserver;
import com.zenvorix.valhalla.world.collision.CollisionUpdater;
import com.zenvorix.valhalla.world.collision.SpeedProvider;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.projectile.ProjectileFactory;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side prediction of the local fighter and its projectiles.
 */
public class ClientFighterWorld implements CollisionListener, ObjectObserver, SpeedProvider
{
	@SuppressWarnings("unused")
	private static final String TAG = "e";
	/**
	 * Working copy of the buffered commands that are replayed.
	 */
	private final List<InputCommand> pendingCommands;
	/**
	 * Ids of projectiles whose collision check reported them finished in one step; they are
	 * removed after the values() loop so the map is not changed while it is being iterated.
	 */
	private final List<Integer> finishedIds;
	private final LocalIdProvider idProvider;
	private final InputCommandBuffer commandBuffer;
	private final CollisionUpdater collisionUpdater;

	public final Map<Integer, Projectile> previousObjects;
	private final Map<Integer, Projectile> currentObjects;
	public Player2 localFighter;
	private final SoundManager soundManager;
	final MultiShotWeapon multiShotWeapon;
	private int nextCommandId = 0;
	private boolean jumpPending = false;
	private float lastSyncTime;
	private float currentTime;

	public ClientFighterWorld(LocalIdProvider idProvider, InputCommandBuffer commandBuffer, CollisionUpdater collisionUpdater, SoundManager soundManager)
	{
		this.soundManager = soundManager;
		pendingCommands = new ArrayList<>();
		finishedIds = new ArrayList<>();
		this.idProvider = idProvider;
		this.commandBuffer = commandBuffer;
		this.collisionUpdater = collisionUpdater;
		multiShotWeapon = new MultiShotWeapon(this, this);
		currentObjects = new HashMap<>();
		previousObjects = new HashMap<>();
	}

	final void updateWorld(float delta, double currentTick, GameSnapshot snapshot, Pool<Rectangle> rectPool, GameMap map, Array<Rectangle> tiles, GameMode mode, FighterPool fightersPool, ObjectPool<Projectile> objectsPool, ObjectPool<SoundWithPosition> soundsPool, ObjectPool<Creature> creaturesPool, ObjectPool<Explosion> effectsPool, ObjectPool<WeaponObject> weaponsPool, boolean predictFighter) throws FighterMissingException
	{
		float nextTickTime = snapshot.gameTime;

		// copy the buffered commands
		int commandStackSize = commandBuffer.sentCommands.size();

		// The working copy is refilled from the buffer on each update, and the replay below takes
		// commands only from this copy, so the same buffered commands are replayed again from the
		// next snapshot.
		pendingCommands.clear();

		for (int index = 0; index < commandStackSize; index++)
		{
			pendingCommands.add(commandBuffer.sentCommands.get(index));
		}

		List<Player2> fighters = snapshot.objects;
		Player2 updatedLocalFighter = null;

		for (Player2 fighter : fighters)
		{
			if (fighter.getSpriteId() == idProvider.getLocalPlayerId())
			{
				updatedLocalFighter = fightersPool.obtain();

				updatedLocalFighter.copyPlayerFrom(fighter, weaponsPool, creaturesPool);

				break;
			}
		}

		// Thrown before any field is touched, so localFighter and both projectile maps keep their
		// previous contents when the snapshot lacks the local player.
		if (updatedLocalFighter == null)
		{
			throw new FighterMissingException("localFighter is null!");
		}

		Integer lastCommandId = snapshot.tallies.get(idProvider.getLocalPlayerId());

		if (lastCommandId != null)
		{
			nextCommandId = lastCommandId;
		}

		Map<Integer, Projectile> updatedObjects = currentObjects;

		Map<Integer, Projectile> objectsGroup = snapshot.enemyGroups.get(idProvider.getLocalPlayerId());

		if (objectsGroup != null)
		{
			for (Integer objectId : objectsGroup.keySet())
			{
				Projectile source = objectsGroup.get(objectId);
				Projectile object = objectsPool.obtain();

				object.copyFrom(source);

				updatedObjects.put(objectId, object);
			}
		}

		currentTime = nextTickTime;

		// A respawning fighter is taken from the snapshot as it is: no commands are replayed and
		// the jump and loop sounds are left unchanged.
		if (!Player2.PlayerState.Respawning.equals(updatedLocalFighter.state))
		{
			// Steps of delta from the snapshot time up to currentTick, so delta must be positive
			// for the loop to end, and each step applies at most one command. Example: gameTime
			// 10.00, currentTick 10.05 and delta 0.02 run steps at 10.00, 10.02 and 10.04, leaving
			// currentTime at 10.06.
			while (currentTime < currentTick)
			{
				if (!pendingCommands.isEmpty())
				{
					//run pending input commands for all commands between last snapshot and current tick
					InputCommand pendingCommand = pendingCommands.get(0);

					pendingCommands.remove(0);

					updatedLocalFighter.applyInput(pendingCommand);
				}

				multiShotWeapon.update(delta, updatedLocalFighter, rectPool, map, tiles, objectsPool, this, predictFighter);

				// collide objects with everything
				if (updatedObjects != null)
				{
					finishedIds.clear();

					// Projectiles added by onCollide during the replay are in this map too, since
					// updatedObjects is currentObjects, so they take part in the collision passes
					// that follow.
					for (Projectile object : updatedObjects.values())
					{
						if (collisionUpdater.tryCollide(object, fighters, null, rectPool, map, tiles, mode, soundsPool, effectsPool))
						{
							finishedIds.add(object.getSpriteId());
						}
					}

					for (Integer finishedId : finishedIds)
					{
						Projectile finishedObject = updatedObjects.remove(finishedId);

						objectsPool.free(finishedObject);
					}
				}

				// getSimulationTime returns this value, so fire-interval checks during replay use the
				// replayed time.
				currentTime += delta;
			}

			// The jump sound plays only on the first update that sees Jumping after a grounded
			// one; jumpPending then stays cleared until the fighter is grounded again.
			if (updatedLocalFighter.state == Player2.PlayerState.Jumping)
			{
				if (jumpPending)
				{
					soundManager.playSound((short) 66);

					jumpPending = false;
				}
			}
			else if (updatedLocalFighter.grounded)
			{
				jumpPending = true;
			}


			if (updatedLocalFighter.vehicle != null && updatedLocalFighter.vehicle.facingLeft)
			{
				soundManager.playLoop();
			}
			else
			{
				soundManager.stopLoop();
			}
		}

		Player2 previousLocalFighter = localFighter;

		// save them for next iteration
		localFighter = updatedLocalFighter;

		// Frees the prior update's projectiles before taking over this update's; afterwards
		// previousObjects holds the new ones and currentObjects is empty for the next call.
		for (Projectile object : previousObjects.values())
		{
			objectsPool.free(object);
		}

		previousObjects.clear();

		previousObjects.putAll(currentObjects);

		currentObjects.clear();

		if (previousLocalFighter != null)
		{
			fightersPool.freeFighter(previousLocalFighter, creaturesPool, weaponsPool);
		}
	}

	/**
	 * Called by MultiShotWeapon.fireWeapon once per projectile of a shot. Example: with a tally of
	 * 40 and a fireRate of 3, the projectiles get ids 40, 41 and 42, and nextCommandId ends at 43.
	 */
	@Override
	public final void onCollide(Player2 fighter, float shotOffset, ObjectPool<Projectile> projectilesPool)
	{
		int objectId = nextCommandId;

		nextCommandId++;

		Projectile projectile = ProjectileFactory.create(fighter, objectId, shotOffset, projectilesPool);

		currentObjects.put(projectile.getSpriteId(), projectile);
	}

	/**
	 * Called by MultiShotWeapon.fireWeapon before a shot's projectiles are created; records the
	 * replay time of the shot and plays the sound whose id is the weapon's icon id.
	 */
	@Override
	public final void onObjectChanged(Player2 player)
	{
		lastSyncTime = currentTime;
		soundManager.playSound(player.weapon.getIconId());
	}

	@Override
	public final float getSimulationTime()
	{
		return currentTime;
	}


}
