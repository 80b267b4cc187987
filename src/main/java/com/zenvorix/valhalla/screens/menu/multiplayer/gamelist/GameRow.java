/*
 * Table row for one game, holding the string passed in; GameListScreen passes the server address.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class GameRow extends Table {

	public final String gameName;

	public GameRow(final String name) {
		super();
		gameName = name;
	}
}
