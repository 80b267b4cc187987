/*
 * Keeps the client's view of other fighters and their sounds moving between server snapshots.
 * playNearbySounds plays each snapshot sound once, at a volume that falls off with distance from
 * the local fighter, and records the sound id with the current timer in soundTimes so that later
 * snapshots carrying the same sound do not replay it. expireSounds must be called regularly to
 * drop those records after soundRange, or the map only grows. interpolateObject moves a displayed
 * fighter part of the way toward its latest state and replaces its pooled weapon and vehicle
 * copies. Distance and volume are written into the shared InterpolationState rather than locals.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectInterpolator
{
	private static final String TAG = "o";

	float previousTime;
	float currentTime;
	float timeDelta;
	float alpha;
	double fromX;
	double toX;
	double deltaVelocityX;
	double scaledDeltaX;
	double fromY;
	double toY;
	double deltaVelocityY;
	double scaledDeltaY;

	final Map<Integer, Player2> objectsById;
	final Map<Integer, Player2> respawnsById;

	private final Map<Integer, Float> soundTimes;
	/**
	 * A sound id stays blocked for five physics steps after it plays, measured in the same units
	 * as the timer passed to both sound methods.
	 */
	private final float soundRange = 5f * PhysicsConstants.TIME_STEP;

	final List<Integer> activeIds;
	private final List<Integer> expiredIds = new ArrayList<>();

	final LocalIdProvider provider;
	private final InterpolationState interpolationState;

	public ObjectInterpolator(LocalIdProvider provider, InterpolationState interpolationState)
	{
		this.provider = provider;
		this.interpolationState = interpolationState;

		soundTimes = new HashMap<>();
		activeIds = new ArrayList<>();
		objectsById = new HashMap<>();
		respawnsById = new HashMap<>();
	}

	/**
	 * Expired ids are gathered first and removed in a second pass, because removing from a HashMap
	 * while iterating its key set throws ConcurrentModificationException.
	 */
	final void expireSounds(float timer)
	{
		for (Integer soundId : soundTimes.keySet())
		{
			if ((timer - soundTimes.get(soundId)) > soundRange)
			{
				expiredIds.add(soundId);
			}
		}

		for (Integer expiredId  : expiredIds)
		{
			soundTimes.remove(expiredId);
		}
		expiredIds.clear();
	}

	final void playNearbySounds(List<SoundWithPosition> sounds, float timer)
	{
		for (SoundWithPosition sound : sounds)
		{
			if (sound.getProducerId() == provider.getLocalPlayerId()) { continue; } //skip sounds made by the local player
			if (soundTimes.containsKey(sound.getId())) { continue; } //skip sounds that were played recently

			boolean success = false;

			// Such sounds get distance zero, so 50 / 0 becomes Infinity and the clamp below yields
			// full volume 1.
			if (sound.getPositionX() <= -99999f) //playsound for everyone
			{
				interpolationState.interpTime = 0;
			}
			else
			{
				// Positional sounds are skipped without being recorded while there is no local
				// fighter, so they can still play on a later call.
				if (interpolationState.world.localFighter == null) { continue; }

				interpolationState.interpX = interpolationState.world.localFighter.getPosition().x - sound.getPositionX();
				interpolationState.interpY = (interpolationState.world.localFighter.getPosition().y - sound.getPositionY());
				interpolationState.interpTime = Math.sqrt(Math.pow(interpolationState.interpX, 2) + Math.pow(interpolationState.interpY, 2));
			}

			if (interpolationState.interpTime < 50)
			{
				// Volume is 50 / distance - 1, capped at 1: distance 40 gives 0.25, while any
				// distance of 25 or less gives 1, and sounds 50 or more away are not played.
				interpolationState.interpSpeed = (float)(50.0f / interpolationState.interpTime);
				interpolationState.interpSpeed -= 1.0f;
				if (interpolationState.interpSpeed > 1f) { interpolationState.interpSpeed = 1f; }

				interpolationState.soundManager.playSoundWithVolume((short)sound.getSoundId(), interpolationState.interpSpeed);
				success = true;
			}

			// Only played sounds are recorded, so a sound that was out of range can still play if
			// a later call finds the listener closer.
			if (success)
			{
				soundTimes.put(sound.getId(), timer);
			}
		}
	}

	private double startX;
	private double endX;
	double deltaX;
	private double stepX;
	private double startY;
	private double endY;
	double deltaY;
	private double stepY;

	/**
	 * Non-respawning fighters move the fraction alpha of the remaining gap, for example x 10
	 * toward 20 with alpha 0.25 lands on 12.5, while respawning ones jump straight to the state's
	 * position. The target's current weapon and vehicle are handed back to their pools before
	 * fresh copies are taken, so the target must be their only holder.
	 */
	public final void interpolateObject(Player2 target, Player2 state, float alpha, float timer,
										ObjectPool<WeaponObject> weaponPool, ObjectPool<Creature> creaturePool)
	{
		if (Player2.PlayerState.Respawning.equals(state.state))
		{
			target.getPosition().x = state.getPosition().x;
			target.getPosition().y = state.getPosition().y;
		}
		else
		{
			startX = target.getPosition().x;
			endX = state.getPosition().x;
			deltaX = endX - startX;
			stepX = deltaX * alpha;

			startY = target.getPosition().y;
			endY = state.getPosition().y;
			deltaY = endY - startY;
			stepY = deltaY * alpha;

			target.getPosition().x += stepX;
			target.getPosition().y += stepY;
		}

		//for weapon and vehicle, free the old object, and pull a new one from the pool if the state has one
		WeaponObject tempWeapon;
		if (target.weapon != null)
		{
			tempWeapon = target.weapon;
			weaponPool.free(tempWeapon);
		}
		if (state.weapon != null)
		{
			tempWeapon = weaponPool.obtain();
			tempWeapon.copyWeaponFrom(state.weapon);
			target.weapon = tempWeapon;
		}
		else
		{
			target.weapon = null;
		}

		Creature tempVehicle;
		if (target.vehicle != null)
		{
			tempVehicle = target.vehicle;
			creaturePool.free(tempVehicle);
		}
		if (state.vehicle != null)
		{
			tempVehicle = creaturePool.obtain();
			tempVehicle.copyCreatureFrom(state.vehicle);
			target.vehicle = tempVehicle;
		}
		else
		{
			target.vehicle = null;
		}

		target.setState(state.state);
		target.facingRight = state.facingRight;
		target.grounded = state.grounded;
		// State time is advanced by timer instead of being copied from the state.
		target.setStateTime(target.getStateTime() + timer);
		target.aimRotation = state.aimRotation;

		target.respawnX = state.respawnX;
	}
}
