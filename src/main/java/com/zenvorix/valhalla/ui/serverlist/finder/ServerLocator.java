package com.zenvorix.valhalla.ui.serverlist.finder;

import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.ui.serverlist.Refreshable;

import java.util.List;

/**
 * Loads the internet server list through a ServerFinder and reports the first finished search
 * once. The finder keeps searching in the background; a reload searches at once.
 */
public final class ServerLocator implements FinderListener {
   private final ServerFinder finder;
   private final ServerLocatorListener listener;
   private boolean loaded = false;

   public ServerLocator(final AddressSource addressSource, final ServerLocatorListener listener, final Refreshable refreshTarget) {
      this.listener = listener;
      this.finder = new ServerFinder(addressSource, this, refreshTarget);
   }

   public final void loadServers() {
      this.finder.initiate();
   }

   /**
    * Runs a search now on the caller's thread, without waiting for the discovery thread's next
    * pass.
    */
   public final void reloadServers() {
      this.finder.search();
   }

   public final void pingServers() {
      this.finder.resumeHosts();
   }

   public final List<ServerInfo> getServers() {
      return this.finder.collectHosts();
   }

   public final void stop() {
      this.finder.shutdown();
   }

   /**
    * A joined game needs no more discovery and no more pings of the listed hosts.
    */
   public final void notifyJoined() {
      this.finder.pauseDiscovery();
      this.finder.pauseHosts();
   }

   @Override
   public final void onError(final Throwable t) {
      this.listener.onServerFailure(t);
   }

   @Override
   public final void onSearchFinished() {
      if (!this.loaded) {
         this.loaded = true;
         this.listener.onServerListLoaded();
      }
   }
}
