package com.zenvorix.valhalla.scenario;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.scenario.basic.LocalHostSession;
import com.zenvorix.valhalla.scenario.basic.NullGameListener;
import com.zenvorix.valhalla.scenario.race.GuestAccount;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.screen.game.GameScreenController;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.host.setup.GameHost;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;
import com.zenvorix.valhalla.world.client.PlayerSession;
import com.zenvorix.valhalla.world.client.RecordRanker;
import com.zenvorix.valhalla.world.unit.Unit;

/**
 * Local game starter
 * Hosts a local game and connects bots to it for test purposes.
 */
public abstract class GameStarter {

    public GameMap gameMap;
    public GameScreenController controller;

    protected GuestAccount store;
    protected RecordRanker recordRanker;

    /**
     * Basic initialization stuff
     */
    public final void initialize(MapManager mapManager, AchievementManager achievements, UpnpPortMapper portMapper, SpriteLibrary sprites, SoundManager sound, ScreenController screenController, SkinHolder skinHolder) {
        // Created before configure runs so that subclasses can rely on store, world and controller
        // being set.
        this.store = new GuestAccount();
        this.recordRanker = new RecordRanker(store, null);
        // The controller must exist before configure, because subclasses pass it to GameMap and
        // assign it as the host callback and session source.
        this.controller = new GameScreenController(screenController, skinHolder, sound, sprites, null, achievements, null, null, null);

        // initialize is final, so this order of setup followed by configure holds for every
        // scenario.
        this.configure(mapManager, achievements, portMapper, sprites, sound);
    }

    /**
     * Scenario data
     * Map and bots are defined here
     */
    public abstract void configure(MapManager mapManager, AchievementManager achievements, UpnpPortMapper portMapper, SpriteLibrary sprites, SoundManager sound);

    /**
     * Helper method for spawning bots to join the server
     */
    public static void spawnBots(final SpriteLibrary sprites, final AchievementManager achievements, final int count, final GameHost host) {
        // Add the bots once the host's client has synced its game
        while (host.session.getGame().getGame() == null) {
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }

        // Join the first team when there is only one team
        try {
            // Any null along the session, game and map chain lands in the catch below, is printed,
            // and bot spawning still goes ahead.
            if(host.session.getGame().getGame().getTeams().size() == 1) {
                try {
                    // Only maps with exactly one team get an automatic join for the host's own
                    // session. A rejected request is printed and ignored.
                    host.session.getRequests().requestJoinTeam(0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Spawn the bots
        for(int i = 0; i < count; i++) {
            // An interrupt during the sleep skips only this bot, and the loop continues with the
            // next one.
            try {
                // Sleep a second between each player join attempt
                Thread.sleep(1000);

                // Create a player session specifically for the bot
                PlayerSession session = new FrozenWorldState(host.session.getWorldManager().getSession());
                // Record the input commands of the new session
                session.inputCommandBuffer = new CommandRecorder(session);
                // Setup the bot access to the session
                final Unit unit = new NullSessionState();
                // The session is assigned straight to the field, because NullSessionState keeps no
                // state of its own.
                unit.session = session;

                // Connect async to the local server
                final NoOpListener listener = new NoOpListener();

                final NullGameListener nullGameListener = new NullGameListener();
                // The bot session is built on the render thread. The connection work is then
                // handed to a separate thread so that it never runs on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        // Create LocalHostSession for the bot
                        listener.connection = new LocalHostSession(PlayerNameStore.getPlayerName(achievements), sprites.fighterLoader, nullGameListener, achievements, sprites);

                        // Add a virtual command sampler for the bot, don't use input
                        final BlinkingSampler sampler = new BlinkingSampler(new InputState());
                        listener.connection.setCommandSampler(sampler);
                        // Add the player session to the client
                        listener.connection.setWorldManager(unit);
                        // Idle updater
                        final EmptyRound round = new EmptyRound();
                        listener.connection.setWorldLoader(round);

                        // Connect to the local server
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    listener.connection.getNetworkClient().connect("127.0.0.1");
                                    // Wait a second before asking to join. Every bot asks for team
                                    // 0, and any failure is printed and ends only this thread.
                                    Thread.sleep(1000);
                                    listener.connection.getRequests().requestJoinTeam(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }
}
