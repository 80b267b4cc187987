/*
 * Receives the finder's search errors and its successful completions.
 */
package com.zenvorix.valhalla.ui.serverlist.finder;

public interface FinderListener {
   void onError(Throwable t);

   void onSearchFinished();
}
