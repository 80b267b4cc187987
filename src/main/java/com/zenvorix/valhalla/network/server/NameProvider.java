/*
 * Supplies a name string, which GameServer passes to ServerRegistrar.
 */
package com.zenvorix.valhalla.network.server;

public interface NameProvider {

	public String getName();
}
