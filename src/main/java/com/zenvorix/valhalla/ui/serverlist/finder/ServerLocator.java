package com.zenvorix.valhalla.ui.serverlist.finder;

import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.ui.serverlist.Refreshable;

import java.util.List;

/**
 * Loads the internet server list through a ServerFinder and reports the first finished search
 * once. The finder keeps searching in the background, so a reload needs no call of its own.
 */
public final class ServerLocator implements FinderListener {
    private final ServerFinder finder;
    private final ServerLocatorListener listener;
    private boolean loaded = false;

    public ServerLocator(AddressSource addressSource, ServerLocatorListener listener, Refreshable refreshTarget) {
        this.listener = listener;
        this.finder = new ServerFinder(addressSource, this, refreshTarget);
    }

    public void loadServers() {
        finder.initiate();
    }

    public void reloadServers() {
    }

    public void pingServers() {
        finder.resumeHosts();
    }

    public List<ServerInfo> getServers() {
        return finder.collectHosts();
    }

    public void stop() {
        finder.shutdown();
    }

    public void notifyJoined() {
    }

    @Override
    public void onError(Throwable t) {
        listener.onServerFailure(t);
    }

    @Override
    public void onSearchFinished() {
        if (!loaded) {
            loaded = true;
            listener.onServerListLoaded();
        }
    }
}
