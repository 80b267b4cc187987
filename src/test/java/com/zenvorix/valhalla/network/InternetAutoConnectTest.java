/*
 * Starts the desktop program and hosts a race on the Arena map, using the main menu's own
 * managers. It then runs a GameFinder in internet mode against a locator that the check serves by
 * hand on a loopback socket. The locator names that same port as the list server, so the finder's
 * first list lookup finds it closed; only after that is a ListServer started on the port. The
 * check passes when the hosted game counts two players.
 */
package com.zenvorix.valhalla.network;

import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.client.join.GameFinder;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.menu.MainMenuScreen;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.screens.Desktop;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import listserver.ListServer;

/**
 * Auto connect over the internet in the desktop program: the list server is not up at the first
 * lookup of the list, the reload finds the hosted game and the finder joins it.
 */
public class InternetAutoConnectTest {
    @Test
    public void aFailedListLookupIsReloadedAndTheFoundGameJoined() throws Exception {
        Desktop.start(null);
        MainMenuScreen menu = Desktop.awaitScreen(MainMenuScreen.class, 30000);
        MapManager maps = (MapManager) Desktop.field(menu, "mapManager");
        UpnpPortMapper upnp = (UpnpPortMapper) Desktop.field(menu, "portMapper");
        NetworkTest.Ui ui = new NetworkTest.Ui();
        GameHost host = Desktop.onGdx(() -> {
            GameHost game = new GameHost(maps, menu.achievementManager, upnp, menu.assets, menu.soundManager);
            game.callback = ui;
            game.sessionSource = ui;
            GameMap arena = maps.maps.stream().filter(m -> m.folderName.equals("Arena")).findFirst().get();
            game.createGame(false, arena, false, GameMode.RACE, TeamMode.ALLVSALL, false);
            game.startServer(ui, ui, ui, false, false);
            return game;
        });
        // The host's own player joins first, so a count of one shows the server is up before any
        // search begins.
        Headless.await("the host's own player", 20000, () -> host.gameServer.game.getGame().getPlayers().size() == 1);

        ListServer list;
        // Port 0 picks a free loopback port; that one port serves first as the locator and then as
        // the list server.
        try (ServerSocket port = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The system property points the finder at this locator; it is cleared in the finally
            // block so it does not outlast this check.
            System.setProperty("valhalla.locator.url", "http://127.0.0.1:" + port.getLocalPort() + "/locator");
            GameFinder finder = new GameFinder(menu.assets, menu.soundManager, menu.stringCallback, menu.achievementManager,
                    menu.screenManager, menu.skinHolder, upnp, maps, menu, InternetGameScreen.class);
            finder.internetMode = true;
            new Thread(() -> finder.searchGames(true)).start();
            // the locator names this port as the list server's, where nothing serves the list yet
            try (Socket locator = port.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(locator.getInputStream(), StandardCharsets.UTF_8));
                while (!request.readLine().isEmpty()) {
                }
                OutputStream answer = locator.getOutputStream();
                answer.write(("HTTP/1.0 200 OK\r\n\r\n127.0.0.1:" + port.getLocalPort()).getBytes(StandardCharsets.UTF_8));
            }
            // The second accept takes the finder's first list request and closes it unanswered, so
            // that lookup fails; closing the server socket then frees the port for ListServer.
            port.accept().close();
            port.close();
            list = new ListServer(port.getLocalPort());
        }
        try {
            // the reload searches at once: the join comes well before the discovery thread's next
            // pass, twenty seconds after its first
            Headless.await("the finder joined the hosted game", 10000, () -> host.gameServer.game.getGame().getPlayers().size() == 2);
        } finally {
            System.clearProperty("valhalla.locator.url");
            // Stopping the list server in finally releases the port even when the wait times out.
            list.stop();
        }
    }
}
