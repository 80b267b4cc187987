package com.zenvorix.valhalla.world.client;

/**
 * Source of the elapsed time.
 */
public interface ElapsedTimeSource
{
	/**
	 * Supplies the elapsed time used by GameSnapshotHolder.
	 */
	public float getElapsedTime();
}
