/*
 * A marker interface with no methods; GameHost hands one to GameServer.
 */
package com.zenvorix.valhalla.host.setup.hooks;

public interface ResultListener {
}
