package com.zenvorix.valhalla.lan.host;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.lobby.connect.GameSessionStarter;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.DiscoveryHandler;
import com.zenvorix.valhalla.ui.serverlist.Refreshable;
import com.zenvorix.valhalla.ui.serverlist.finder.HostDiscoveryThread;
import com.zenvorix.valhalla.ui.serverlist.finder.HostSearcher;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameNameCallback;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameNameRequester;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.PacketHandler;
import com.zenvorix.valhalla.network.kryo.KryoClient;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerListManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for discovering and broadcasting LAN hosted games.
 *
 */
public class LanGameManager implements HostSearcher, PacketHandler, GameNameCallback {
    static final String TAG = "a";
    /**
     * LAN games broadcaster.
     */
    public final HostDiscoveryThread broadcaster;
    /**
     * Discovered games.
     */
    public final ServerListManager hostList;
    /**
     * Both host discovery and the game session share this client, which has 2048-byte buffers and
     * is handed to GameSessionStarter in advertise().
     */
    KryoClient kryoClient;
    private final Refreshable listener;
    /**
     * Set once the client has started in initiate(); search() refuses to run until then.
     */
    private boolean initiated = false;

    /**
     * Constructs a new manager responsible for controlling all network games.
     *
     * @param callback Callback to be called to show lists of discovered games.
     */
    public LanGameManager(Refreshable callback) {
        this.listener = callback;
        hostList = new ServerListManager();
        kryoClient = new KryoClient(2048, 2048);
        DiscoveryHandler discovery = new DiscoveryHandler(this);
        kryoClient.setDiscoveryHandler(discovery);
        broadcaster = new HostDiscoveryThread(this);
    }

    /**
     * Must be called before using.
     */
    public final void initiate() {
        // initiate() may succeed only once. If server.start() throws, the flag stays false.
        if (initiated) {
            throw new IllegalStateException("Already initiated");
        }
        kryoClient.start();
        // Set before the discovery thread starts, since its first pass calls search().
        initiated = true;
        broadcaster.start();
        Gdx.app.debug(TAG, "initiated!");
    }

    /**
     * Discovers games on the LAN, adding them to the host list.
     */
    @Override
    public final void search() {
        Gdx.app.debug(TAG, "search()");
        if (!initiated) {
            throw new IllegalStateException("initiate() has not been called");
        }
        // Discovery runs on its own thread. The addresses it finds are added from that thread
        // without notifying the listener; only onPacket and onGameName post a change.
        new Thread() {
            @Override
            public void run() {
                Gdx.app.debug(TAG, "discoverHosts - thread started");
                List<InetAddress> addrs = discoverGames();
                for (InetAddress a : addrs) {
                    String address = a.getHostAddress();
                    addServer(address);
                }

            }
        }.start();
    }

    /**
     * Method to discover hosted games on LAN.
     *
     * @return The InetAddresses of the found game(s).
     */
    private List<InetAddress> discoverGames() {
        Gdx.app.debug(TAG, "discoverGames");

        KryoClient client = kryoClient;
        // UDP port 4458 with a 10000 ms (10 s) discovery timeout.
        int udp_port = 4458;
        int timeout = 10000;
        return client.discoverHosts(udp_port, timeout);

    }

    /**
     * Adds the specified server to lists of found servers.
     *
     * @param address The servers address, in string form.
     */
    private void addServer(String address) {
        // The entry carries only the address. onGameName later adds the name for the same address.
        ServerInfo server = new ServerInfo();
        server.address = address;
        hostList.addServer(server, false);
    }

    /**
     * The sender is listed right away by address while a GameNameRequester fetches its name;
     * onGameName fills the name in later.
     */
    @Override
    public final void onPacket(DatagramPacket p) {
        InetAddress nodeAddress = p.getAddress();
        InetSocketAddress sockAddress = (InetSocketAddress) p.getSocketAddress();
        GameNameRequester requests = new GameNameRequester(nodeAddress, this);
        requests.start();
        addServer(sockAddress.getAddress().getHostAddress());
        broadcastListChange();
    }

    private void broadcastListChange() {
        // The listener always runs on the libGDX application thread, whichever thread reported the
        // change. A null listener is skipped.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.refresh();
                }
            }
        });

    }

    /**
     * Called when this game name changes.
     *
     * @param gameName The new name
     * @param address  the address to the game.
     */
    @Override
    public void onGameName(String gameName, String address, String mapHash, int totalPlayers) {
        ServerInfo server = new ServerInfo();
        server.address = address;
        server.name = gameName;
        hostList.addServer(server, false);
        // LAN entries always report a ping of 0.
        hostList.updatePing(address, 0, totalPlayers, mapHash);//Ping will be 0 in lan
        broadcastListChange();
    }

    /**
     * Starts advertising this local game for other LAN hosts to discover.
     */
    public final void advertise() {
        // The flag is set before the session starter begins.
        broadcaster.stopped = true;
        GameSessionStarter starter = new GameSessionStarter(kryoClient);
        starter.start();
    }

    /**
     * Returns a list of currently available hosts.
     *
     * @return A list of currently available games.
     */
    public final List<ServerInfo> getHosts() {
        // Returns a new list, so callers can change it without touching hostList.
        List<ServerInfo> srvs = new ArrayList<>();
        srvs.addAll(hostList.servers.values());
        return srvs;
    }

}
