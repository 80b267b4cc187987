/*
 * Supplies the local player's id, used to single out that player's sounds and snapshot entries.
 */
package com.zenvorix.valhalla.world.client;

public interface LocalIdProvider
{
	Integer getLocalPlayerId();
}
