/*
 * Finds a multiplayer game to join, on the local network or from an internet server list, and
 * hosts a new game when no usable server turns up. The internet path goes through address lookup,
 * onLocated, server list loading and a ping wait, retrying steps twice before falling back to the
 * LAN search, which polls for about five seconds. Joins go through GameConnector, whose outcome
 * returns in onConnected or onConnectionError; hosting builds a GameHost from saved preferences.
 * Waits block the calling thread while screen and game work is posted to the render thread, and
 * both sides share serverList, serverIndex, internetMode and searchPending.
 */
package com.zenvorix.valhalla.client.join;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.loading.ErrorListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screen.game.GameScreenController;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.lobby.connect.MultiplayerScreen;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;
import com.zenvorix.valhalla.ui.serverlist.finder.ServerLocator;
import com.zenvorix.valhalla.ui.serverlist.finder.ServerLocatorListener;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameListScreen;
import com.zenvorix.valhalla.lan.host.LanGameManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.locator.LocatorListener;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.network.server.GameServer;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;

import java.util.Arrays;
import java.util.List;

public class GameFinder
  implements ServerLocatorListener, HostCallbacks, GameCallback, ConnectCallback, LocatorListener
{
  private static final String LOG_TAG = "c";
  final GameConnector connector;
  final ServerLocator provider;
   /**
    * The host built by createNewGame; it stays null while this instance only joins.
    */
   GameHost currentGame;
   /**
    * The server of the game hosted here, passed to startSession in onConnected; it is null unless
    * createNewGame got past createGame.
    */
   GameServer gameServer;
  /**
   * Retries left for the address lookup in onFailure: with 2, the third failure falls back to the
   * LAN search.
   */
  private int lanRetriesLeft = 2;
  /**
   * Retries left for loading the server list in onServerFailure, counted the same way.
   */
  private int internetRetriesLeft = 2;
  /**
   * The index of the next serverList entry to try. It is advanced before each connect, and
   * onConnectionError stops retrying once it reaches 2.
   */
  private int serverIndex = 0;
  private final SpriteLibrary spriteLibrary;
  private final SoundManager soundManager;
  private final StringCallback stringCallback;
  final AchievementManager achievementManager;
  private final ScreenController screenManager;
  private final SkinHolder skinHolder;
  private final UpnpPortMapper portMapper;
  private final MapManager mapManager;
  private final ErrorListener listener;
  private final Class gameClass;
  /**
   * Picks the branches in onConnected and onConnectionError; searchGames sets it for internet and
   * searchLanGames clears it.
   */
  public boolean internetMode = false;
  private final AddressSource addressSource;
  /**
   * Stays true until createNewGame starts hosting; onConnected only stops the provider or starts
   * advertising while it is still true.
   */
  boolean searchPending = true;
  private final LanGameManager lanSearch;
  /**
   * The latest list from the LAN search or the provider, which connectToNextServer reads by index.
   */
  private List<ServerInfo> serverList;
  /**
   * The controller of the game being joined, set on the render thread before connecting.
   */
  private GameScreenController joinedController;

  public GameFinder(SpriteLibrary spriteLibrary, SoundManager soundManager, StringCallback stringCallback, AchievementManager achievementManager, ScreenController screenManager, SkinHolder skinHolder, UpnpPortMapper portMapper, MapManager mapManager, ErrorListener listener, Class gameClass)
  {
    this.spriteLibrary = spriteLibrary;
    this.soundManager = soundManager;
    this.stringCallback = stringCallback;
    this.achievementManager = achievementManager;
    this.screenManager = screenManager;
    this.skinHolder = skinHolder;
    this.portMapper = portMapper;
    this.mapManager = mapManager;
    this.listener = listener;
    this.gameClass = gameClass;
    // The connector gets this instance as its ConnectCallback, so join results come back to
    // onConnected and onConnectionError on the connector's thread.
    this. connector = new GameConnector(spriteLibrary, soundManager, stringCallback, achievementManager, screenManager, this);
    this. addressSource = new AddressSource(this);
    // The locator shares the address source and is given this instance as its listener.
    this. provider = new ServerLocator(addressSource , this, null);
    this. lanSearch = new LanGameManager(null);
  }

  /**
   * Internet mode only starts the address lookup and returns, and the search continues in the
   * callbacks. LAN mode starts the search and blocks in searchLanGames until it joins or hosts.
   */
  public final void searchGames(boolean internet)
  {
    if (internet)
    {
      this.internetMode = true;
      Gdx.app.postRunnable(new Runnable()
      {
        @Override
        public final void run()
        {
          GameFinder.this.screenManager.showLoading("Looking up Internet Games Provider");
        }
      });
      this. addressSource.fetchAddress();
      return;
    }
    this. lanSearch.initiate();
    searchLanGames();
  }

  /**
   * Blocks the calling thread for about five seconds at most, so it must not run on the render
   * thread; each loading message is posted there instead.
   */
  private void searchLanGames()
  {
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("Looking for games on Local Network (LAN)");
      }
    });
    this.internetMode = false;
    this.lanSearch.search();
    long startTime = System.currentTimeMillis();

    boolean foundNoTimeout = false;
    while (!foundNoTimeout)
    {
      Gdx.app.debug(LOG_TAG, "waiting for discovery timeout");
      // The host list is read again on every pass, so hosts that answer late are still found
      // before the timeout.
      this. serverList = this.lanSearch.getHosts();

      if (!this. serverList.isEmpty())
      {
        Gdx.app.debug(LOG_TAG, "have found at least one server. servers total: " + this. serverList.size());
        // Joins the entry at serverIndex; further entries are tried only through
        // onConnectionError.
        connectToNextServer(false);
        return;
      }

      long elapsed = System.currentTimeMillis() - startTime;
      // One is added so the counter starts at 1: 0 ms shows 1, 1200 ms shows 2 and 4900 ms shows
      // 5.
      final long seconds = elapsed / 1000L + 1L;
      Gdx.app.postRunnable(new Runnable()
      {
        @Override
        public final void run() {
          GameFinder.this.screenManager.showLoading("Looking for games on Local Network " + seconds);
        }
      });
      Gdx.app.debug(LOG_TAG, "discovering lan games elapsed time: " + elapsed + ", timeout: 5000");

      // The timeout is checked after the message is posted, so the last pass still reports its
      // second before hosting.
      if (elapsed >= 5000L)
      {
        foundNoTimeout = true;
      }
      else
      {
        try
        {
          Thread.sleep(500L);
        }
        catch (InterruptedException ignored)
        {
        }
      }
    }
    Gdx.app.debug(LOG_TAG, "findLanGames - timeout reached!");
    // If no host answered within the timeout, the search ends by hosting a LAN game.
    createNewGame(false);
  }

  /**
   * Hosts a game when none was joined. LAN advertising starts and the provider stops at once on
   * the calling thread. The GameHost, the controller, the map load and the server start all happen
   * in one runnable on the render thread.
   */
  private void createNewGame(final boolean isInternet)
  {
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("No available servers. Creating new game");
      }
    });
    Gdx.app.debug(LOG_TAG, "createNewGame. Internet: " + isInternet);
    this. lanSearch.advertise();
    this. provider.stop();
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        // Cleared first, so a later onConnected treats this instance as the host and skips
        // stopping or advertising.
        GameFinder.this.searchPending = false;
        GameFinder.this.currentGame = new GameHost(GameFinder.this.mapManager, GameFinder.this.achievementManager, GameFinder.this.portMapper, GameFinder.this.spriteLibrary, GameFinder.this.soundManager);
        final GameScreenController controller = new GameScreenController(GameFinder.this.screenManager, GameFinder.this.skinHolder, GameFinder.this.soundManager, GameFinder.this.spriteLibrary, GameFinder.this.gameClass, GameFinder.this.achievementManager, GameFinder.this.mapManager, GameFinder.this.portMapper, GameFinder.this.stringCallback);
        GameFinder.this.currentGame.callback = controller;
        GameFinder.this.currentGame.sessionSource = controller;
        // Reuses the last saved map. If no folder name was saved, or it matches no map, the first
        // map in the manager is used.
        Preferences preferences = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        String lastMap = preferences.getString("key:lastmap", null);
        GameMap selectedMap = null;
        for (GameMap map : GameFinder.this.mapManager.maps) {
          if (map.folderName.equals(lastMap))
          {
            selectedMap = map;
            break;
          }
        }
        if (selectedMap == null) {
          selectedMap = GameFinder.this.mapManager.maps.get(0);
        }
        try
        {
         selectedMap.load2(true, GameFinder.this.soundManager, GameFinder.this.spriteLibrary);
        }
        catch (MapException mapException)
        {
          mapException.printStackTrace();
          GameFinder.this.provider.stop();
          GameFinder.this.lanSearch.advertise();
          if (GameFinder.this.currentGame != null) {
            GameFinder.this.currentGame.closeGame();
          }
          GameFinder.this.connector.disconnect();
          GameFinder.this.listener.handleError(mapException);
          return;
        }
        // The saved mode defaults to LASTMANSTANDING. If the chosen map does not list it, the
        // map's first mode is used instead.
        GameMode gameMode = GameMode.valueOf(preferences.getString("key:lastgamemode", GameMode.LASTMANSTANDING.name()));
        List allowedModes = Arrays.asList(selectedMap.gameModes);
        if (!allowedModes.contains(gameMode)) {
          gameMode = (GameMode)allowedModes.get(0);
        }
        // The team mode is then fitted to the mode: RACE always forces ALLVSALL, and a team mode
        // the mode does not allow becomes the first of its possible team modes.
        TeamMode teamMode = TeamMode.valueOf(preferences.getString("key:lastteammode", TeamMode.ALLVSALL.name()));
        if (gameMode == GameMode.RACE)
        {
          teamMode = TeamMode.ALLVSALL;
        }
        preferences.getInteger("key:roundtime", 10);
        try
        {
          if (!gameMode.isTeamModeAllowed(teamMode)) {
            teamMode = gameMode.getPossibleTeamModes()[0];
          }
          GameFinder.this.currentGame.createGame(isInternet, selectedMap, false, gameMode, teamMode, false);
          // Stored before startServer so onConnected can pass it to startSession.
          GameFinder.this.gameServer = GameFinder.this.currentGame.gameServer;
          GameFinder.this.currentGame.startServer(controller, controller.endGameController, controller, false, isInternet);
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
          GameFinder.this.provider.stop();
          GameFinder.this.lanSearch.advertise();
          if (GameFinder.this.currentGame != null) {
            GameFinder.this.currentGame.closeGame();
          }
          GameFinder.this.connector.disconnect();
          GameFinder.this.listener.handleError(exception);
          // After cleanup this returns to a menu: the internet server screen when gameClass is
          // InternetGameScreen, otherwise the game list screen.
          MultiplayerScreen menuScreen;
          if (GameFinder.this.gameClass.equals(InternetGameScreen.class)) {
            menuScreen = new InternetGameScreen(GameFinder.this.skinHolder, GameFinder.this.screenManager, GameFinder.this.spriteLibrary, GameFinder.this.soundManager, GameFinder.this.stringCallback, GameFinder.this.achievementManager, GameFinder.this.mapManager, GameFinder.this.portMapper);
          }
           else {
            menuScreen = new GameListScreen(GameFinder.this.skinHolder, GameFinder.this.screenManager, GameFinder.this.spriteLibrary, GameFinder.this.soundManager, GameFinder.this.stringCallback, GameFinder.this.achievementManager, GameFinder.this.mapManager, GameFinder.this.portMapper);
          }
          GameFinder.this.screenManager.showScreen(menuScreen, true);
          return;
        }
        // The thread only posts back to the render thread, so startWithHost runs in a later
        // runnable, after this one has finished.
        new Thread()
        {
          @Override
          public final void run()
          {
            Gdx.app.postRunnable(new Runnable()
            {
              @Override
              public final void run()
              {
                controller.startWithHost(GameFinder.this.currentGame, GameFinder.this.achievementManager);
              }
            });
          }
        }
                .start();
      }
    });
  }

  /**
   * Address lookup failed. With the counter at 2 it retries twice, 100 ms apart. The third failure
   * stops the provider and runs the blocking LAN search on this same thread.
   */
  @Override
  public final void onFailure()
  {
    Gdx.app.debug(LOG_TAG, "onLocateServerProviderFailed");
    if (this.lanRetriesLeft > 0)
    {
      this.lanRetriesLeft -= 1;
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException ignored)
      {
      }
      this. addressSource.fetchAddress();
      return;
    }
    this. provider.stop();
    searchGames(false);
  }

  /**
   * The address was found; the locator, which has this instance as its listener, is now asked to
   * load the server list.
   */
  @Override
  public final void onLocated()
  {
    Gdx.app.debug(LOG_TAG, "onLocateServerProviderSuccess()");
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("Loading available servers");
      }
    });
    this. provider.loadServers();
  }

  /**
   * The server list failed to load. This follows the same two-retry pattern through reloadServers.
   * After that the failure is printed and the LAN search starts on a new thread, because it blocks
   * for up to five seconds.
   */
  @Override
  public final void onServerFailure(Throwable failure)
  {
    if (this.internetRetriesLeft > 0)
    {
      this.internetRetriesLeft -= 1;
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException interrupted)
      {
        interrupted.printStackTrace();
      }
      this. provider.reloadServers();
    }
    else
    {
      failure.printStackTrace();
      this. provider.stop();

      new Thread()
      {
        @Override
        public final void run()
        {
          GameFinder.this.searchGames(false);
        }
      }
              .start();
    }
  }

  /**
   * Pings are started before the list is read. An empty list means an internet game is hosted
   * right away, without waiting.
   */
  @Override
  public final void onServerListLoaded()
  {
    Gdx.app.debug(LOG_TAG, "onConnectionToLocatedServerListSuccess");
    this. provider.pingServers();
    this. serverList = this. provider.getServers();
    if (this. serverList.isEmpty())
    {
      Gdx.app.debug(LOG_TAG, "there are no online servers. Creating a new one");
      createNewGame(true);
      return;
    }
    Gdx.app.debug(LOG_TAG, "we have located some servers, now we wait 2000ms to let pinging happen to sort..");
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("Determining which server has best ping...");
      }
    });
    // Waits two seconds for the pings. The list is then fetched again and checked for emptiness
    // again before joining.
    try
    {
      Thread.sleep(2000L);
    }
    catch (InterruptedException ignored)
    {
    }
    this.serverList = this. provider.getServers();
    if (!this.serverList.isEmpty())
    {
      connectToNextServer(true);
    }
    else
    {
      createNewGame(true);
    }
  }

  /**
   * Takes the entry at serverIndex; callers make sure the index is inside the list. A ping below 0
   * or above 350 ms leads to hosting instead: 120 joins, while 400 or -1 hosts. Later entries are
   * not checked once a slow entry is found.
   */
  private void connectToNextServer(boolean isInternet)
  {
    Gdx.app.debug(LOG_TAG, "attemptConnectingToNextServerInList, using index " + this.serverIndex);
    final ServerInfo serverInfo = this.serverList.get(this.serverIndex);
    if ((serverInfo.pingMillis < 0L) || (serverInfo.pingMillis > 350L))
    {
      createNewGame(isInternet);
      return;
    }
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("Connecting to game: " + serverInfo.name);
      }
    });
    // Advanced before connecting, so a retry from onConnectionError takes the next entry.
    this.serverIndex += 1;
    connectTo(serverInfo);
  }

  /**
   * A fresh controller receives the client, host, volume and error callbacks for this join. It is
   * built on the render thread, where its screens can create textures, and connect runs there too.
   */
  private void connectTo(final ServerInfo server)
  {
    Gdx.app.debug(LOG_TAG, "attempting to connect to server " + server.name + ", with ping " + server.pingMillis);
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        final GameScreenController controller = new GameScreenController(GameFinder.this.screenManager, GameFinder.this.skinHolder, GameFinder.this.soundManager, GameFinder.this.spriteLibrary, GameFinder.this.gameClass, GameFinder.this.achievementManager, GameFinder.this.mapManager, GameFinder.this.portMapper, GameFinder.this.stringCallback);
        // Stored so onConnected, which runs on the connector's thread, starts the session on this
        // same controller.
        GameFinder.this.joinedController = controller;
        // The controller is passed as client callback, host callbacks and error listener, and its
        // endGameController is passed as volume listener.
        GameFinder.this.connector.connect(server.address, server.name, controller, controller, controller.endGameController, controller, GameFinder.this.internetMode);
      }
    });
  }

  /**
   * Shows the joined game with the controller built in connectTo, which receives the client's
   * callbacks. currentGameSettings is null unless this instance hosted earlier.
   */
  @Override
  public final void onConnected()
  {
    // Both runnables are queued in order, so "Connected!" is shown before startSession runs.
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.screenManager.showLoading("Connected!");
      }
    });
    Gdx.app.debug(LOG_TAG, "onConnected");
    Gdx.app.postRunnable(new Runnable()
    {
      @Override
      public final void run()
      {
        GameFinder.this.joinedController.startSession(GameFinder.this.connector, GameFinder.this.achievementManager, GameFinder.this.gameServer);
        // notifyJoined is sent only for an internet join made while still searching.
        if ((GameFinder.this.searchPending) && (GameFinder.this.internetMode)) {
          GameFinder.this.provider.notifyJoined();
        }
      }
    });
    // These steps run on the connector's thread rather than the render thread: an internet join
    // stops the provider, and a LAN join starts advertising.
    if (this.searchPending) {
      if (this.internetMode)
      {
        this. provider.stop();
      }
      else
      {
        this. lanSearch.advertise();
      }
    }
  }

  /**
   * At most two servers are tried in all. After the first attempt serverIndex is 1, so a list of
   * two or more gets one retry; after the second attempt it is 2 and the finder hosts. With a
   * one-entry list the first failure hosts right away.
   */
  @Override
  public final void onConnectionError(Exception error)
  {
    error.printStackTrace();
    if ((this.serverIndex < 2) && (this. serverList.size() > this.serverIndex))
    {
      connectToNextServer(this.internetMode);
      return;
    }
    createNewGame(this.internetMode);
  }

  @Override
  public final void onError(Exception error)
  {
    // Errors reported here follow the same retry-or-host path as a failed connect.
    onConnectionError(error);
  }

  /**
   * The game and host events below are empty here; connectTo and createNewGame hand the controller
   * to receive those events instead.
   */
  @Override
  public final void onGameReady(GameSession session)
  {
  }

  @Override
  public final void onGameEnded()
  {
  }

  @Override
  public final void onHostStarted()
  {
  }

  @Override
  public final void onHostStopped()
  {
  }

  @Override
  public final void onPlayerJoined()
  {
  }

  @Override
  public final void onPlayerLeft()
  {
  }
}
