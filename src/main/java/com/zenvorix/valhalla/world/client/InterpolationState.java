/*
 * Bundles the values used to interpolate a fighter's position and speed with the predicted fighter
 * world and the sound manager it refers to.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.sound.SoundManager;

/**
 * Holds state needed for interpolation of fighter positions.
 */
public class InterpolationState
{
	@SuppressWarnings("unused")
	private static final String TAG = "g";

	double interpTime;
	float interpX;
	float interpY;
	float interpSpeed;
	final ClientFighterWorld world;
	final SoundManager soundManager;

	public InterpolationState(ClientFighterWorld world, SoundManager soundManager)
	{
		this.world = world;
		this.soundManager = soundManager;
	}
}
