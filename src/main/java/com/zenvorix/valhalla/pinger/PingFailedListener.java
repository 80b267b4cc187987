/*
 * Callback told the address of a server whose ping connection failed.
 */
package com.zenvorix.valhalla.pinger;

public interface PingFailedListener {
	void onPingFailed(String ip);
}
