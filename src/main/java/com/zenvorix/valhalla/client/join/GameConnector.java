/*
 * Opens one client connection to a game server in the background and reports the result through a
 * ConnectCallback. connect closes any earlier client and builds a new one wired to the given
 * listeners. It shows a loading message, then resolves the address and connects on a new thread.
 * getSession exposes the current client, and disconnect closes it.
 */
package com.zenvorix.valhalla.client.join;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.host.HostCallbacks;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.host.setup.SessionSource;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.map.ErrorListener;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

import java.net.InetAddress;

public class GameConnector
  implements SessionSource
{
  private static final String TAG = "b";
  private final SpriteLibrary spriteLibrary;
  private final SoundManager soundManager;
  private final StringCallback stringCallback;
  /**
   * The single client owned by this connector; each connect call replaces it.
   */
  private GameClient connection;
  private final ConnectCallback callback;
  private final AchievementManager achievementManager;
  private final ScreenController screenManager;

  public GameConnector(SpriteLibrary spriteLibrary, SoundManager soundManager, StringCallback stringCallback, AchievementManager achievementManager, ScreenController screenManager, ConnectCallback callback)
  {
    this.spriteLibrary = spriteLibrary;
    this.soundManager = soundManager;
    this.stringCallback = stringCallback;
    this.achievementManager = achievementManager;
    this.screenManager = screenManager;
    this.callback = callback;
  }

  public final void connect(final String address, String serverName, GameCallback clientCallback, HostCallbacks hostCallbacks, VolumeListener volumeListener, ErrorListener errorListener, final boolean internetMode)
  {
    // The earlier client is closed before the field is overwritten, so it is not left open once
    // nothing refers to it.
    if (this.connection != null) {
      this.connection.close();
    }

    this. connection = new GameClient(PlayerNameStore.getPlayerName(this.achievementManager), this.spriteLibrary.fighterLoader, this.soundManager, this.stringCallback, this.achievementManager, hostCallbacks, this.spriteLibrary, volumeListener, errorListener, false, internetMode, false);
    this.connection.setCallback(clientCallback);
    // A null server name becomes empty, so the message reads "Connecting to game " rather than
    // ending in "null".
    String name = serverName == null ? "" : serverName;

    this.screenManager.showLoading("Connecting to game " + name);
    // The thread uses this local copy, so a later connect call that replaces the field does not
    // change which client this attempt connects.
    final GameClient client = this.connection;

    // the host lookup blocks, so it runs off the render thread
    new Thread()
    {
      @Override
      public final void run()
      {
        try
        {
          // onConnected fires only if both the lookup and connect return normally. Any
          // exception, including an unknown host, goes to onConnectionError instead. Both
          // callbacks run on this thread.
          InetAddress localhost = InetAddress.getByName(address);
          // Connects by the host name of the resolved address; for an address given as a literal
          // IP, InetAddress.getHostName may perform a reverse lookup first.
          client.getNetworkClient().connect(localhost.getHostName());
          GameConnector.this.callback.onConnected();
        }
        catch (Exception e)
        {
          GameConnector.this.callback.onConnectionError(e);
        }
      }
    }
            .start();
  }

  @Override
  public final GameClient getSession()
  {
    // Returns the client from the last connect call, even after disconnect has closed it.
    return this. connection;
  }

  public final void disconnect()
  {
    // Closes the client but leaves the field set; a following connect call closes it again before
    // replacing it.
    if (this. connection != null)
      this. connection.close();
  }
}
