/*
 * Exercises the host's networking over loopback from end to end. Each test builds a GameHost on
 * the Gdx thread through host(), which loads the test map, creates a game and starts its server.
 * The @After close() shuts that host down and deletes the map folder the host's own client
 * downloaded. Tests poll with Headless.await until the state they need appears: on the server's
 * game, on the host's client, in LAN discovery, from a Pinger, on a local ListServer or on a
 * gateway object. The host field is shared by host() and close(), so a test that closes the host
 * itself sets it to null first.
 */
package com.zenvorix.valhalla.network;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.achievements.local.LocalAchievements;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.host.setup.hooks.ResultListener;
import com.zenvorix.valhalla.lan.host.LanGameManager;
import com.zenvorix.valhalla.loading.ErrorListener;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.pinger.Pinger;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerListManager;
import com.zenvorix.valhalla.world.WorldFixture;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterRunnable;
import com.zenvorix.valhalla.world.client.PlayerSession;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.update2.UpdateThread;

import org.b.a.a_2;
import org.b.a.e;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import listserver.ListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Runs over loopback; CI runs it in a network namespace that has only loopback. */
public class NetworkTest {
    /**
     * Set by host() and read by close() after each test; null means close() has no host to close.
     */
    private GameHost host;

    /** The screens' roles, doing nothing. */
    static final class Ui implements HostCallbacks, VolumeListener, ErrorListener, GameCallback, ResultListener,
            com.zenvorix.valhalla.game.map.ErrorListener {
        public void onHostStarted() { }
        public void onHostStopped() { }
        public void onPlayerJoined() { }
        public void onPlayerLeft() { }
        public void onGameEnded() { }
        public void setMusicVolume(float volume) { }
        public void previewSettings() { }
        public void resetSettings() { }
        public void applySettings() { }
        /**
         * Errors reported to these callbacks are only printed and never fail a test by themselves;
         * a test fails when the state it awaits does not arrive in time.
         */
        public void handleError(Exception e) { e.printStackTrace(); }
        public void onGameReady(GameSession game) { }
        public void onError(Exception e) { e.printStackTrace(); }
        public void onError(Throwable e) { e.printStackTrace(); }
    }

    /**
     * The assets, achievements and map are prepared on the calling thread, while MapManager,
     * GameHost, game creation and server start all run inside Headless.onGdxThread. The field is
     * assigned before createGame, so if createGame or startServer throws, close() still sees the
     * host and closes it.
     */
    private GameHost host(String mapFolder, boolean internet, boolean lan) throws Exception {
        WorldFixture.loadAssets();
        Ui ui = new Ui();
        AchievementManager achievements = new AchievementManager(new LocalAchievements());
        GameMap map = WorldFixture.mapOf(mapFolder);
        return Headless.onGdxThread(() -> {
            MapManager maps = new MapManager(null, achievements, WorldFixture.sprites, Throwable::printStackTrace, WorldFixture.sound);
            host = new GameHost(maps, achievements, new UpnpPortMapper(), WorldFixture.sprites, WorldFixture.sound);
            host.callback = ui;
            host.sessionSource = ui;
            // Every test uses RACE with ALLVSALL. The last argument is the negation of lan, so
            // only the LAN discovery test, which passes lan as true, hands false there.
            host.createGame(internet, map, false, GameMode.RACE, TeamMode.ALLVSALL, !lan);
            // The same do-nothing Ui object fills all three listener arguments of startServer.
            host.startServer(ui, ui, ui, false, false);
            return host;
        });
    }

    @After
    public void close() throws Exception {
        // Skipped when no host was made or a test already closed it and set the field to null. The
        // half-second sleep runs only after a close, before the next test builds its host.
        if (host != null) {
            Headless.onGdxThread(() -> {
                host.closeGame();
                return null;
            });
            Thread.sleep(500);
        }
        // Runs whether or not a host was started, because the host's client downloads basicrace
        // into the maps directory during a test (the first test asserts its mapinfo.json is
        // there).
        Gdx.files.local(MapManager.getMapsDirectory() + "basicrace").deleteDirectory();
    }

    @Test
    public void aClientJoinsDownloadsTheMapJoinsATeamAndReceivesWorldUpdates() throws Exception {
        host("maps/test/basicrace", false, false);
        // One player is awaited: the host's own client, the only client in this test.
        Headless.await("player info handled", 10000, () -> host.gameServer.game.getGame().getPlayers().size() == 1);
        // the test map is in no map manager: the host's own client downloads it from its server
        Headless.await("map downloaded and game info synced", 20000, () -> host.session.getGame().getGame() != null);
        assertTrue(Gdx.files.local(MapManager.getMapsDirectory() + "basicrace/mapinfo.json").exists());

        // The team request goes out from the client. The player's id is then read from the
        // server's game and awaited as a key in team 0's player map.
        host.session.getRequests().requestJoinTeam(0);
        int id = host.gameServer.game.getGame().getPlayers().get(0).getId();
        Headless.await("team joined", 5000, () -> host.gameServer.game.getGame().getTeams().get(0).getPlayers().containsKey(id));
        // Snapshots count as received when the holder's gameSnapshots list is non-empty or when
        // newestGame is set; either condition ends the wait.
        Headless.await("world updates", 10000, () -> host.session.getWorldManager().getSession() != null
                && (!host.session.getWorldManager().getSession().getSnapshotHolder().gameSnapshots.isEmpty()
                || host.session.getWorldManager().getSession().getSnapshotHolder().newestGame != null));
        // the client world applies the snapshots: the fighters it renders include the local one
        PlayerSession session = host.session.getWorldManager().getSession();
        // Each poll rebuilds the list from scratch: cloneItemsInto fills it from the sync buffer,
        // using a FighterPool whose newObject makes a fresh Player2. The wait ends once the local
        // fighter is set and one cloned fighter's sprite id equals the player id taken from the
        // server.
        Headless.await("client world interpolated", 10000, () -> {
            List<Player2> fighters = new ArrayList<>();
            session.getObjectSyncBuffer().cloneItemsInto(fighters, new FighterPool() {
                @Override
                protected Player2 newObject() {
                    return new Player2();
                }
            }, WorldFixture.creatures(), WorldFixture.weapons());
            return session.getFighterWorld().localFighter != null
                    && fighters.stream().anyMatch(f -> f.getSpriteId() == id);
        });
    }

    @Test
    public void lanDiscoveryListsTheHostAndAPingIsAnswered() throws Exception {
        host("maps/test/basicrace", false, true);
        // The callback passed in does nothing. Discovery counts as done only when some listed host
        // has a name, not merely when a host is listed.
        LanGameManager lan = new LanGameManager(() -> { });
        lan.initiate();
        Headless.await("host discovered and named", 20000, () -> lan.getHosts().stream().anyMatch(h -> h.name != null));
        lan.broadcaster.stopped = true;

        // A one-entry server list for the loopback host. The Pinger fills in that entry, so the
        // test waits for its mapName and then expects the name of the test map folder.
        ServerListManager list = new ServerListManager();
        ServerInfo server = new ServerInfo();
        server.address = "127.0.0.1";
        list.addServer(server, false);
        new Pinger(list, server, ip -> { }).start();
        Headless.await("ping answered", 10000, () -> list.servers.get("127.0.0.1").mapName != null);
        assertEquals("basicrace", list.servers.get("127.0.0.1").mapName);
    }

    @Test
    public void anInternetHostRegistersWithTheListServerAndMapsItsPorts() throws Exception {
        // The locator URL system property is set before host() so the internet host reaches this
        // in-process ListServer; the finally block clears it and stops the server even when an
        // await fails.
        ListServer listServer = new ListServer(0);
        System.setProperty("valhalla.locator.url", "http://" + listServer.address() + "/locator");
        a_2 gateway = new a_2();
        // Another device on the network has a port mapping of its own.
        gateway.a(8080, 8080, "192.168.1.50", "TCP", "other device");
        try {
            host("maps/test/basicrace", true, false);
            Headless.await("ports mapped", 10000, () -> gateway.a(4476, "TCP", new e()) && gateway.a(4491, "UDP", new e()));
            assertTrue("the other device's mapping is kept", gateway.a(8080, "TCP", new e()));
            // Registration is awaited by fetching the list server's root until the body contains
            // "game". The body is then expected to hold a servers object keyed by the loopback
            // address.
            Headless.await("registered", 10000, () -> read("http://" + listServer.address() + "/").contains("game"));
            String list = read("http://" + listServer.address() + "/");
            assertTrue(list, list.contains("\"servers\": {\"127.0.0.1\": "));

            // The host is closed here rather than in close(), so the gateway can be checked after
            // the close; the field is nulled so that close() does not close it a second time.
            Headless.onGdxThread(() -> {
                host.closeGame();
                return null;
            });
            host = null;
            assertFalse("mappings removed at close", gateway.a(4476, "TCP", new e()));
        } finally {
            gateway.a(8080, "TCP");
            System.clearProperty("valhalla.locator.url");
            listServer.stop();
        }
    }

    @Test
    public void theUdpPortIsMappedWhenAnotherDeviceHoldsTheTcpPort() throws Exception {
        // Same setup as the previous test, except that the other device's entry uses 4476 TCP, the
        // port the previous test awaits for the host itself. Only the UDP port is awaited here.
        ListServer listServer = new ListServer(0);
        System.setProperty("valhalla.locator.url", "http://" + listServer.address() + "/locator");
        a_2 gateway = new a_2();
        gateway.a(4476, 4476, "192.168.1.50", "TCP", "other device");
        try {
            host("maps/test/basicrace", true, false);
            Headless.await("UDP port mapped", 10000, () -> gateway.a(4491, "UDP", new e()));
        } finally {
            gateway.a(4476, "TCP");
            gateway.a(4491, "UDP");
            System.clearProperty("valhalla.locator.url");
            listServer.stop();
        }
    }

    @Test
    public void clientAndServerWorldsStoppedRightAfterTheyStartStop() throws Exception {
        host("maps/test/basicrace", false, false);
        Headless.await("map downloaded and game info synced", 20000, () -> host.session.getGame().getGame() != null);
        GameClient client = host.session;
        GameServer server = host.gameServer;
        // The stops and restarts run on a plain thread rather than the Gdx thread, each world
        // stopped right after it was started, the client's before the server's. The join waits at
        // most 15 s; a thread still alive after that means some stop call has not returned.
        Thread restarts = new Thread(() -> {
            client.stopWorldLoader();
            client.loadWorld();
            client.stopWorldLoader();
            server.stopServerWorld();
            server.startGame();
            server.stopServerWorld();
        });
        restarts.start();
        restarts.join(15000);
        boolean stopped = !restarts.isAlive();
        if (!stopped) {
            // ask the loops again, so that closing the host does not wait for them forever
            stopLoop(ClientWorldUpdaterRunnable.class, client.getWorldLoader().getUpdater());
            stopLoop(UpdateThread.class, server.worldManager.updater.thread);
        }
        assertTrue("both worlds stopped", stopped);
    }

    /**
     * Sets the private running field to false on the given loop by reflection. The class is passed
     * separately because getDeclaredField finds only fields declared on that exact class, not
     * inherited ones. A null loop, such as an updater never created, is skipped.
     */
    private static void stopLoop(Class<?> type, Object loop) throws Exception {
        if (loop != null) {
            Field running = type.getDeclaredField("running");
            running.setAccessible(true);
            running.set(loop, false);
        }
    }

    /**
     * Returns the whole response body decoded as UTF-8. An HTTP error status makes getInputStream
     * throw an IOException instead of returning a body.
     */
    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
