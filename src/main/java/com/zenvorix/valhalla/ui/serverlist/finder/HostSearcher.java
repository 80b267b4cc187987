/*
 * A single search step that the discovery thread repeats on its loop.
 */
package com.zenvorix.valhalla.ui.serverlist.finder;

public interface HostSearcher {
   void search();
}
