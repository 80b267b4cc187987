/*
 * Shows a list of multiplayer servers: a header row plus one clickable row per host the
 * ServerFinder has gathered, with name, ping, player count and map. The constructor starts the
 * address lookup, then starts the finder, then builds the labels. Locator and finder callbacks
 * write status text into two labels under the action table. The list is rebuilt about once a
 * second from render, and again whenever the finder posts a refresh. show, hide and dispose
 * resume, pause and stop the finder's background work.
 */
package com.zenvorix.valhalla.ui.serverlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.locator.AddressSource;
import com.zenvorix.valhalla.network.locator.LocatorListener;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameRow;
import com.zenvorix.valhalla.lobby.connect.MultiplayerScreen;
import com.zenvorix.valhalla.ui.serverlist.finder.FinderListener;
import com.zenvorix.valhalla.ui.serverlist.finder.ServerFinder;
import com.zenvorix.valhalla.screens.menu.multiplayer.servers.serverlist.ServerInfo;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;

import java.util.Iterator;

/**
 * One instance serves as listener for the locator, the finder and row clicks, and as the finder's
 * refresh target.
 */
public class InternetGameScreen extends MultiplayerScreen implements FinderListener, ServerSelectListener, Refreshable, LocatorListener {
   private static final String TAG = "b";
   private final ServerFinder finder;
   /**
    * Seconds added up since the last timed refresh in render.
    */
   private float elapsed = 0.0F;
   private Label statusLabel;
   private Label serverLabel;
   /**
    * True until the first finder error arrives; that error is ignored, and only later ones are
    * printed and shown.
    */
   private boolean firstError = true;
   /**
    * Field initializers run after the super constructor and before the constructor body, so this
    * exists when fetchAddress is called and when the finder receives it.
    */
   private final AddressSource addressSource = new AddressSource(this);

   public InternetGameScreen(final SkinHolder skinHolder, final ScreenController screenController, final SpriteLibrary assets, final SoundManager soundManager, final StringCallback cb, final AchievementManager achievementManager, final MapManager mapManager, final UpnpPortMapper upnpPortMapper) {
      super(assets, screenController, skinHolder, soundManager, cb, achievementManager, mapManager, upnpPortMapper);
      // The lookup starts before buildUi, so a locator callback could arrive while the labels are
      // still null; the callbacks below check for that.
      addressSource.fetchAddress();
      this.finder = new ServerFinder(addressSource, this, this);
      // initiate must run once before the finder's search, and it starts the discovery thread.
      this.finder.initiate();
      this.buildUi();
   }

   @Override
   public final boolean isHosting() {
      return true;
   }

   @Override
   public final Class getScreenClass() {
      return this.getClass();
   }

   @Override
   public final void buildUi() {
      super.buildUi();
      this.statusLabel = new Label("", skinHolder.skin);
      this.serverLabel = new Label("", skinHolder.skin);
      this.actionTable.add(statusLabel).align(16).row();
      this.actionTable.add(serverLabel).align(16).row();
      this.refresh();
   }

   @Override
   public final void refresh() {
      // Every row is removed and added again on each call, so the table follows collectHosts,
      // which returns a new sorted list each time.
      this.gameListTable.clearChildren();
      // The header is built once and reused. Its widths of 200, 60, 60 and 130 match the widths
      // given to each row, so the columns line up.
      if (this.infoTable == null) {
         this.infoTable = new Table();
         final TextField gameNameLabel = new TextField("Game Name", skinHolder.skin);
         gameNameLabel.addListener(new ClickListener() {
            @Override
            public final void clicked(final InputEvent event, final float x, final float y) {
               super.clicked(event, x, y);
            }
         });
         final TextField pingLabel = new TextField("Ping", skinHolder.skin);
         final TextField mapLabel = new TextField("Map", skinHolder.skin);
         final TextField playerCountLabel = new TextField("Players", skinHolder.skin);
         gameNameLabel.setDisabled(true);
         pingLabel.setDisabled(true);
         mapLabel.setDisabled(true);
         playerCountLabel.setDisabled(true);
         pingLabel.setWidth(100.0F);
         this.infoTable.add(gameNameLabel).width(200.0F);
         this.infoTable.add(pingLabel).width(60.0F);
         this.infoTable.add(playerCountLabel).width(60.0F);
         this.infoTable.add(mapLabel).width(130.0F);
      }

      this.gameListTable.add(this.infoTable);
      this.gameListTable.row();
      Iterator<ServerInfo> hostIterator = this.finder.collectHosts().iterator();

      while (hostIterator.hasNext()) {
         final ServerInfo host = hostIterator.next();
         final String serverName = host.name;
         final long ping = host.pingMillis;
         final GameRow gameRow = new GameRow(host.address);
         gameRow.setTouchable(Touchable.enabled);
         final Label gameNameLabel = new Label(serverName, skinHolder.skin);
         // Clicking the row passes this host's address to onServerSelected.
         gameRow.addListener(new ServerClickListener(host.address, this));
         final String serverPing;
         // A negative ping is shown as Unknown; any other value is printed as a number.
         if (ping < 0L) {
            serverPing = "Unknown";
         } else {
            serverPing = String.valueOf(ping);
         }

         final Label pingLabel = new Label(serverPing, skinHolder.skin);
         // Up to 100 is green, up to 200 orange, and anything above is red; for example, 150 gives
         // orange and 250 gives red.
         if (ping <= 100L) {
            pingLabel.setColor(Color.GREEN);
         } else if (ping <= 200L) {
            pingLabel.setColor(Color.ORANGE);
         } else {
            pingLabel.setColor(Color.RED);
         }

         final Label mapLabel = new Label(host.mapName, skinHolder.skin);
         final Label playerCountLabel = new Label("" + host.playerCount, skinHolder.skin);
         // The row whose address matches the current selection gets the blue background.
         if (host.address.equals(this.selectedGame)) {
            gameRow.setBackground(this.blueDrawable);
         }

         pingLabel.setWidth(100.0F);
         gameRow.add(gameNameLabel).width(200.0F);
         gameRow.add(pingLabel).width(60.0F);
         gameRow.add(playerCountLabel).width(60.0F);
         gameRow.add(mapLabel).width(130.0F);
         this.gameListTable.add(gameRow);
         this.gameListTable.row();
      }
   }

   @Override
   public void render(final float delta) {
      super.render(delta);
      this.elapsed += delta;
      // Any time past one second is dropped: with 0.3 s frames the refresh happens on the fourth
      // frame, at 1.2 s, and counting restarts at zero.
      if (this.elapsed > 1.0F) {
         this.elapsed = 0.0F;
         this.refresh();
      }
   }

   @Override
   public final void handleError(final Exception exception) {
   }

   @Override
   public final void onFailure() {
      // statusLabel stays null until buildUi has run in the constructor.
      if (this.statusLabel != null) {
         this.statusLabel.setText("Unable to locate server list");
         this.statusLabel.setColor(Color.RED);
      }

      // Waits five seconds on the calling thread before asking for the address again.
      try {
         Thread.sleep(5000L);
         this.addressSource.fetchAddress();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onLocated() {
      if (this.serverLabel != null) {
         this.statusLabel.setText("Online");
         this.statusLabel.setColor(Color.GREEN);
      }

   }

   @Override
   public final void onError(final Throwable t) {
      if (this.firstError) {
         this.firstError = false;
      } else {
         t.printStackTrace();
         if (this.serverLabel != null) {
            this.serverLabel.setText("Unable to load servers");
            this.serverLabel.setColor(Color.RED);
         }

      }
   }

   @Override
   public final void onSearchFinished() {
      if (this.serverLabel != null) {
         this.serverLabel.setText("");
         this.serverLabel.setColor(Color.GREEN);
      }

   }

   @Override
   public void pause() {
      super.pause();
   }

   @Override
   public void resume() {
      super.resume();
   }

   @Override
   public void show() {
      super.show();
      // Becoming visible resumes the pingers and unpauses the discovery loop; hide undoes both
      // before the parent hides.
      this.finder.resumeHosts();
      this.finder.discoveryThread.paused = false;
      this.finder.resumeHosts();
   }

   @Override
   public void hide() {
      this.finder.pauseHosts();
      this.finder.pauseDiscovery();
      this.finder.pauseHosts();
      super.hide();
   }

   @Override
   public void dispose() {
      // Stops the finder's loop and empties its host lists before the parent releases its own
      // resources.
      this.finder.shutdown();
      super.dispose();
   }
}
