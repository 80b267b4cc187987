/*
 * Shows LAN games in a multiplayer menu table. The constructor creates a LanGameManager with this
 * screen as its view, initiates it, builds the UI and fills the table. refresh rebuilds the table
 * from the manager's getHosts. show clears the manager's host list and unpauses its broadcaster,
 * hide pauses the broadcaster again, and dispose calls advertise on the manager before the
 * screen's own disposal.
 */
package com.zenvorix.valhalla.screens.menu.multiplayer.gamelist;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.lobby.connect.MultiplayerScreen;
import com.zenvorix.valhalla.lan.host.LanGameManager;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.GameListView;
import com.zenvorix.valhalla.ui.serverlist.ServerClickListener;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;

import java.util.List;

public class GameListScreen extends MultiplayerScreen implements GameListView {

	private final LanGameManager controller;
	private static final String TAG = "f";	
	
	public GameListScreen(final SkinHolder skinHolder, final ScreenController screenManager, final SpriteLibrary spriteManager, final SoundManager soundManager, final StringCallback stringCallback, final AchievementManager achievements, final MapManager mapManager, final UpnpPortMapper upnpMapper) {
		super(spriteManager, screenManager, skinHolder, soundManager, stringCallback, achievements, mapManager, upnpMapper);
		// The manager must exist before refresh runs, since rebuildList reads its hosts.
		controller = new LanGameManager(this);
		controller.initiate();
		buildUi();
		refresh();
	}
	
	@Override
	public final Class getScreenClass() {
		return this.getClass();
	}
		
	@Override
	public final void refresh() {
		rebuildList();
	}
	
	@Override
	public final void rebuildList() {
		// The infoTable is built once and added again on every rebuild.
		gameListTable.clearChildren();
		// The three header fields are disabled so they only label columns. Their widths of 200, 60
		// and 190 line up with the name, players and map labels of each row.
		if (infoTable == null) {
			infoTable = new Table();
			final TextField gameName = new TextField("Game Name", skinHolder.skin);
			final TextField mapName = new TextField("Map", skinHolder.skin);
			final TextField players = new TextField("Players", skinHolder.skin);
			gameName.addListener(new ClickListener() {
				@Override
		public final void clicked(final InputEvent event, final float x, final float y) {
					super.clicked(event, x, y);
				}

			});
			gameName.setDisabled(true);
			mapName.setDisabled(true);
			players.setDisabled(true);
			infoTable.add(gameName).width(200);
			infoTable.add(players).width(60);
			infoTable.add(mapName).width(190);
		}
		gameListTable.add(infoTable);
		gameListTable.row();
		boolean foundMatch = false;
		final List<ServerInfo> hosts = controller.getHosts();
		for (final ServerInfo entry : hosts) {
			final String gameName = entry.name;
			// Each row is tagged with the server address, and the click listener gets the same
			// address, so the selection is tracked by address rather than by game name.
			final GameRow row = new GameRow(entry.address);
			row.setTouchable(Touchable.enabled);
			final Label name = new Label(gameName, skinHolder.skin);
			row.addListener(new ServerClickListener(entry.address, this));
			final Label map = new Label(entry.mapName, skinHolder.skin);
			final Label players = new Label("" + entry.playerCount, skinHolder.skin);
			row.add(name).width(200);
			row.add(players).width(60);
			row.add(map).width(190);
			// A row whose address equals selectedGame gets the blue background. If no host
			// matches, the selection is dropped below, so a vanished server does not stay
			// selected.
			if (selectedGame != null && selectedGame.equals(entry.address)) {
				row.setBackground(blueDrawable);
				foundMatch = true;
			}
			gameListTable.add(row);
			gameListTable.row();
		}
		if (!foundMatch) {
			selectedGame = null;
		}
	}
	
	@Override
	public final boolean isBusy() {
		return false;
	}

	@Override
	public final boolean isHosting() {
		return false;
	}

	@Override
	public final void handleError(final Exception e) {}
	
	@Override public void show() {
		super.show();
		// Clearing the host list on show means entries from an earlier visit are discarded and the
		// table starts empty.
		controller.hostList.removeAllServers();
		controller.broadcaster.paused = false;
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void hide() {
		controller.broadcaster.paused = true;
		super.hide();
	}

	@Override
	public void dispose() {
		controller.advertise();
		super.dispose();
	}
}
