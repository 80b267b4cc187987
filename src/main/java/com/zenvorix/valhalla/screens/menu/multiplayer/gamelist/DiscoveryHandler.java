package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.ClientDiscoveryHandler;

import java.net.DatagramPacket;

/**
 * Hands each reply to a discovery request to the packet handler, which lists the host.
 */
public final class DiscoveryHandler implements ClientDiscoveryHandler {
    private final PacketHandler handler;

    public DiscoveryHandler(PacketHandler handler) {
        this.handler = handler;
    }

    @Override
    public DatagramPacket onRequestNewDatagramPacket() {
        return new DatagramPacket(new byte[0], 0);
    }

    @Override
    public void onDiscoveredHost(DatagramPacket datagramPacket, Kryo kryo) {
        handler.onPacket(datagramPacket);
    }

    @Override
    public void onFinally() {
    }
}
