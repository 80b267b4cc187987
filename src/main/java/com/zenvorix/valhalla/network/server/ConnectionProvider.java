/*
 * Supplies the current connections; GameServer returns its main server's connections.
 */
package com.zenvorix.valhalla.network.server;

import com.esotericsoftware.kryonet.Connection;

public interface ConnectionProvider {

	public Connection[] getConnections();
}
