/*
 * Callback taking a connection id whose player should be dropped.
 */
package com.zenvorix.valhalla.network.server;

public interface ConnectionRemovalListener {

	public void removeConnection(int id);
}
