/*
 * Sends a message to every client or to one connection id.
 */
package com.zenvorix.valhalla.network.server;

public interface MessageSender {

	public void send(Object message);
	
	public void sendTo(Object message, int connectionId);
}
