/*
 * Callbacks a map list uses to notify its owning screen.
 */
package com.zenvorix.valhalla.setup;

public interface GameListHost {
	public void showDescription(String mapName);
	public void refreshList();
}
