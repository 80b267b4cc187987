/*
 * Callback interface handed one DatagramPacket per call.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import java.net.DatagramPacket;

public interface PacketHandler {
	public void onPacket(final DatagramPacket packet);
}
