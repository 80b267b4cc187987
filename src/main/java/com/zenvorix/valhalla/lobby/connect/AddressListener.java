package com.zenvorix.valhalla.lobby.connect;

/**
 * Implemented by MultiplayerScreen; connectTo receives the raw text the user typed.
 */
public interface AddressListener  {
	/** Invoked with the value inputted by a user to connect to an address */
	public void connectTo(String string);
}
