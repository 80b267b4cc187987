/*
 * Game client for a bot-style session inside the local host. The constructor builds its own
 * timers, command sampler, world manager, network client and world loader, and only then the
 * TeamJoinClient that reads them. Most overrides defer to GameClient. Settings, music, joining and
 * world loading are left as no-ops. Input sampling can be started but not stopped through this
 * class. Sampled commands go straight into the input buffer of the world manager's session instead
 * of through the base class.
 */
package com.zenvorix.valhalla.scenario.basic;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.host.setup.GameCallback;
import com.zenvorix.valhalla.screen.game.VolumeListener;
import com.zenvorix.valhalla.sprites.FighterLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.GameInfo;
import com.zenvorix.valhalla.game.GameSessionSyncer;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.sampling.CommandSampler;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.client.ClientListener;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.network.client.NetworkClient;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.scenario.TeamJoinClient;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.client.ClientWorldUpdaterHolder;
import com.zenvorix.valhalla.world.unit.Unit;

import java.util.Timer;

public final class LocalHostSession extends GameClient implements VolumeListener {
    public LocalHostSession(final String playerName, final FighterLoader fighterLoader, final SoundManager soundManager, final AchievementManager achievements, final SpriteLibrary spriteLibrary) {
        achievementManager = achievements;
        this.spriteLibrary = spriteLibrary;
        this.fighterLoader = fighterLoader;
        this.soundManager = soundManager;

        delayTimer  = new Timer();
        samplingTimer = new Timer();
        // The sampler starts from a fresh InputState, not one shared with any other client.
        commandSampler = new CommandSampler(new InputState());

        this.playerName = playerName;
        // Created with all-null arguments. queueCommand and the TeamJoinClient lambda read the
        // session through getWorldManager(), so they follow whatever world manager is set later.
        worldManager = new Unit(null, null, null, null);
        game = new GameSessionSyncer(null);
        // This session object is passed as both constructor arguments of the network client.
        networkClient = new NetworkClient(this, this);
        worldLoader = new ClientWorldUpdaterHolder();
        // This must come last, because it reads the network client and world loader through
        // getters. Those are assigned on the lines above it. The session is read from whichever
        // world manager the bot is given later.
        requests = new TeamJoinClient(() -> getWorldManager().getSession(), super.getNetworkClient(),
                super.getMapRepository(), super.getWorldLoader(), fighterLoader);
    }

    @Override
    public final void setCallback(final GameCallback callback) {
        super.setCallback(callback);
    }

    @Override
    public final void scheduleServerTimeRequest() {
        super.scheduleServerTimeRequest();
    }

    @Override
    public final void applySettings() {}

    @Override
    public final void previewSettings() {}

    @Override
    public final void resetSettings() {}

    @Override
    public final void startInputSampling() {
        super.startInputSampling();
    }

    @Override
    public final void stopInputSampling() {}

    @Override
    public final void exit() {
        super.exit();
    }

    @Override
    public final boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public final void onActionIndex(final int i) {
        super.onActionIndex(i);
    }

    @Override
    public final void onAction() {
        super.onAction();
    }

    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void joinGame(final GameInfo gameInfo) {}

    @Override
    public final CommandSampler getCommandSampler() {
        return super.getCommandSampler();
    }

    @Override
    public final void setCommandSampler(final CommandSampler sampler) {
        super.setCommandSampler(sampler);
    }

    /**
     * A bot syncs no game, so the running-game check of the base would drop every command; each
     * sampled command is queued for sending.
     */
    @Override
    public final void queueCommand(final InputCommand c) {
        // getSession() must return non-null by the time the first command is sampled, or this line
        // throws a NullPointerException.
        getWorldManager().getSession().getInputCommandBuffer().addCommand(c);
    }

    @Override
    public final void setClientListener(final ClientListener listener) {
        super.setClientListener(listener);
    }

    @Override
    public final void setMusicVolume(final float volume) {}

    @Override
    public final Unit getWorldManager() {
        return super.getWorldManager();
    }

    @Override
    public final MapManager getMapRepository() {
        return super.getMapRepository();
    }

    @Override
    public final NetworkClient getNetworkClient() {
        return super.getNetworkClient();
    }

    @Override
    public final RequestSender getRequests() {
        return super.getRequests();
    }

    @Override
    public final ClientWorldUpdaterHolder getWorldLoader() {
        return super.getWorldLoader();
    }

    @Override
    public final void loadWorld() {}

    @Override
    public final synchronized void reloadGame() {
        super.reloadGame();
    }

    /**
     * Replaces the base resync with two steps in order: first stop the world loader, then start
     * dispatching again.
     */
    @Override
    public final void resync() {
        stopWorldLoader();
        startDispatching();
    }

    @Override
    public final void onError(final Exception e) {
        super.onError(e);
    }

    @Override
    public final void close() {
        super.close();
    }
}
