package com.zenvorix.valhalla.ui.serverlist.finder;

/**
 * Receives the outcome of loading the internet server list.
 */
public interface ServerLocatorListener {
   void onServerListLoaded();

   void onServerFailure(Throwable failure);
}
