/*
 * Calls the searcher's search in a loop until stopped is set, and while paused it only sleeps.
 * Other threads set both flags, so they are volatile.
 */
package com.zenvorix.valhalla.ui.serverlist.finder;

import com.badlogic.gdx.Gdx;

public final class HostDiscoveryThread extends Thread {
   private final HostSearcher searcher;
   public volatile boolean paused = false;
   public volatile boolean stopped = false;

   public HostDiscoveryThread(final HostSearcher searcher) {
      this.searcher = searcher;
   }

   @Override
   public final void run() {
      while (!this.stopped) {
         if (!this.paused) {
            Gdx.app.debug("RemoteHostDiscoverThread", "discovering");
            this.searcher.search();

            try {
               sleep(5000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         // This sleep also follows each search, so active cycles come about ten seconds apart and
         // paused checks about five.
         try {
            sleep(5000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }
}
