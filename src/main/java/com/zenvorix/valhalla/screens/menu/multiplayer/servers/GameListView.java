package com.zenvorix.valhalla.screens.menu.multiplayer.servers;

import com.zenvorix.valhalla.ui.serverlist.Refreshable;

/**
 * A screen that lists discovered games and rebuilds its list on refresh.
 */
public interface GameListView extends Refreshable {
    void rebuildList();

    boolean isBusy();
}
