/*
 * Gathers game servers from two sources into two ServerListManager instances and merges them on
 * request. search is run repeatedly by its HostDiscoveryThread. It sends an HTTP GET to the
 * address from AddressSource and stores the returned servers in lanHosts. It then starts UDP
 * discovery through the KryoClient; onPacket handles discovered packets, adding each host to
 * remoteHosts and starting a GameNameRequester that reports back through onGameName. Both
 * discovery callbacks post a refresh of the owner to the render thread. initiate must be called
 * once before search, and shutdown stops the loop and empties both lists.
 */
package com.zenvorix.valhalla.ui.serverlist.finder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zenvorix.valhalla.network.kryo.KryoClient;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.DiscoveryHandler;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameNameCallback;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameNameRequester;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.PacketHandler;
import com.zenvorix.valhalla.lobby.connect.GameSessionStarter;
import com.zenvorix.valhalla.ui.serverlist.Refreshable;
import com.zenvorix.valhalla.pinger.ServerComparator;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerListManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ServerFinder implements HostSearcher, PacketHandler, GameNameCallback {
   private static final String LOG_TAG = "a";
   private static final Comparator<ServerInfo> HOST_ORDER = new ServerComparator();
   private final AddressSource addressSource;
   /**
    * Public so the screen can clear its paused flag directly in show.
    */
   public final HostDiscoveryThread discoveryThread;
   /**
    * Holds servers from the HTTP list; remoteHosts holds those found by UDP discovery.
    */
   private final ServerListManager lanHosts;
   private final ServerListManager remoteHosts;
   private final FinderListener listener;
   private final Refreshable refreshTarget;
   private boolean started = false;
   private KryoClient kryoClient;

   public ServerFinder(final AddressSource addressSource, final FinderListener listener, final Refreshable refreshTarget) {
      this.addressSource = addressSource;
      this.listener = listener;
      this.refreshTarget = refreshTarget;
      this.lanHosts = new ServerListManager();
      this.remoteHosts = new ServerListManager();
      this.discoveryThread = new HostDiscoveryThread(this);
      this.kryoClient = new KryoClient(2048, 2048);
      this.kryoClient.setDiscoveryHandler(new DiscoveryHandler(this));
   }

   public final void initiate() {
      if (this.started) {
         throw new IllegalStateException("Already initiated!");
      } else {
         this.started = true;
         // The started flag makes a second call throw IllegalStateException before Thread.start
         // can be reached again.
         this.discoveryThread.start();
         this.kryoClient.start();
      }
   }

   @Override
   public final void search() {
      if (!this.started) {
         throw new IllegalStateException("initiate() has not been called");
      } else {
         final String ip;
         try {
            // If no address is available, the error goes to the listener and this whole cycle is
            // skipped, UDP discovery included.
            ip = this.addressSource.getAddress();
         } catch (IOException exception) {
            this.listener.onError(exception);
            return;
         }

         final Net.HttpRequest request = (new HttpRequestBuilder()).newRequest().header("Accept", "application/json").header("Content-Type", "application/json").method("GET").url("http://" + String.valueOf(ip)).build();
         Gdx.app.debug(LOG_TAG, "have located ip: " + String.valueOf(ip));
         Gdx.app.debug(LOG_TAG, "sending request: " + request.getUrl());
         // sendHttpRequest returns at once and the response arrives in this listener later, so
         // discoverHosts below runs without waiting for it.
         Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
               try {
                  // Any failure while parsing, such as a missing servers field, skips both
                  // updateServers and onSearchFinished and goes to onError instead.
                  final JsonValue jsonRoot = (new JsonReader()).parse(httpResponse.getResultAsString());
                  // The body gives the client's own address under yourip and a servers object
                  // keyed by address with names as values. With yourip A and servers {A: Mine, B:
                  // Arena}, only Arena at B is kept.
                  final String ipFromParse = jsonRoot.getString("yourip");
                  final JsonValue serverJsons = jsonRoot.get("servers");
                  final List<ServerInfo> infos = new ArrayList<>();
                  Iterator<JsonValue> serverIterator = serverJsons.iterator();

                  while (serverIterator.hasNext()) {
                     final JsonValue serverJson = serverIterator.next();
                     final ServerInfo newInfo = new ServerInfo();
                     final String name = serverJson.asString();
                     final String fromIP = serverJson.name;
                     if (fromIP.equals(ipFromParse)) {
                        Gdx.app.debug(ServerFinder.LOG_TAG, "the ip is the same as on client! " + String.valueOf(fromIP));
                     } else {
                        newInfo.name = name;
                        newInfo.address = fromIP;
                        infos.add(newInfo);
                     }
                  }

                  ServerFinder.this.lanHosts.updateServers(infos);
                  ServerFinder.this.listener.onSearchFinished();

               } catch (final Exception exception) {
                  ServerFinder.this.listener.onError(exception);
               }
            }

            @Override
            public final void failed(final Throwable throwable) {
               ServerFinder.this.listener.onError(throwable);
            }

            @Override
            public final void cancelled() {
               // A cancelled request also reaches the screen as an error.
               ServerFinder.this.listener.onError(new Throwable("Cancelled InternetGameFinder discoverHosts"));
            }
         });
         // Runs on the thread that called search, which is the discovery thread when search is
         // called from its loop.
         this.kryoClient.discoverHosts(4491, 10000);
      }
   }

   @Override
   public final void onPacket(final DatagramPacket packet) {
      final InetAddress address = packet.getAddress();
      final InetSocketAddress isa = (InetSocketAddress) packet.getSocketAddress();
      // The requester asks this host for its game details, and the answer returns through
      // onGameName.
      final GameNameRequester ngcc = new GameNameRequester(address, this);
      ngcc.start();
      final String ip = isa.getAddress().getHostAddress();
      // The host is listed at once with only its address, so its row can appear before its name is
      // known.
      final ServerInfo info = new ServerInfo();
      info.address = ip;
      this.remoteHosts.addServer(info, true);
      // refresh rebuilds scene2d tables, so it is posted to the libGDX render thread instead of
      // running on the thread that delivered the packet.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public final void run() {
            if (ServerFinder.this.refreshTarget != null) {
               ServerFinder.this.refreshTarget.refresh();
            }

         }
      });
   }

   @Override
   public final void onGameName(final String gameName, final String server, final String mapName, final int numPlayers) {
      // Records the reported name under the server's address in remoteHosts, then posts the same
      // refresh.
      final ServerInfo info = new ServerInfo();
      info.address = server;
      info.name = gameName;
      this.remoteHosts.addServer(info, true);
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public final void run() {
            if (ServerFinder.this.refreshTarget != null) {
               ServerFinder.this.refreshTarget.refresh();
            }

         }
      });
   }

   /**
    * Builds a new list on each call, HTTP hosts first and discovered ones after, then sorts it
    * with ServerComparator. Callers get their own list, but the ServerInfo objects in it are
    * shared.
    */
   public final List<ServerInfo> collectHosts() {
      final List<ServerInfo> hostList = new ArrayList<>();
      hostList.addAll(this.lanHosts.servers.values());
      hostList.addAll(this.remoteHosts.servers.values());
      Collections.sort(hostList, HOST_ORDER);
      return hostList;
   }

   public final void pauseDiscovery() {
      // This only sets the flag: a search already running finishes, and the loop sees the flag on
      // its next pass.
      this.discoveryThread.paused = true;
   }

   public final void pauseHosts() {
      this.lanHosts.pauseAllPingers();
      this.remoteHosts.pauseAllPingers();
   }

   public final void resumeHosts() {
      this.lanHosts.resumeAllPingers();
      this.remoteHosts.resumeAllPingers();
   }

   public final void shutdown() {
      // The thread exits at its next loop check, which can come up to about ten seconds later
      // while it sleeps.
      this.discoveryThread.stopped = true;
      this.lanHosts.removeAllServers();
      this.remoteHosts.removeAllServers();
      (new GameSessionStarter(this.kryoClient)).start();
   }
}
