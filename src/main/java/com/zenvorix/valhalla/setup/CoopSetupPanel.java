/*
 * Configures the shared map-selection screen for cooperative play: only adventure, race and zombie
 * survival are offered, every game uses the all-versus-all team mode, and the chosen map is
 * started through the game session with fixed flags. Going back opens a new main menu before the
 * parent's own back handling runs.
 */
package com.zenvorix.valhalla.setup;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.callbacks.StringCallback;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.portmap.UpnpPortMapper;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.menu.MainMenuScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

import java.io.IOException;

public class CoopSetupPanel extends MapSelectScreen {

    public CoopSetupPanel(SkinHolder skinHolder, ScreenController screenManager, SpriteLibrary assets,
                           MapManager mapRepository, SoundManager audio,
                           AchievementManager achievementManager, UpnpPortMapper portMapper, StringCallback mapNameCallback) {

        super(skinHolder, screenManager, assets, mapRepository, audio, achievementManager, portMapper, mapNameCallback);
    }

    @Override
    protected Class getScreenClass() {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }

    @Override
    protected boolean isOnline() {
        return true;
    }

    @Override
    protected boolean isNetworkGame() {
        return false;
    }

    @Override
    protected void launchMap(GameMap entry, GameMode mode, TeamMode teamMode)
            throws MapException, IOException {
        // The flags are fixed here with the last one true, whereas MatchSetupPanel passes it false
        // and takes its first flag from teamBased.
        gameSession.createGame(false, entry, false, mode, teamMode, true);
    }

    @Override
    protected GameMode[] getAvailableModes() {
        return new GameMode[] { GameMode.ADVENTURE, GameMode.RACE, GameMode.ZOMBIESURVIVAL };
    }

    @Override
    protected TeamMode getTeamMode() {
        // No team choice is offered, so co-op always uses all-versus-all.
        return TeamMode.ALLVSALL;
    }

    @Override
    public void onBack() {
        MainMenuScreen menu = new MainMenuScreen(skinHolder, screenManager, assets, mapRepository,
                soundManager, achievementManager, portMapper, stringCallback);
        // The menu is shown before super.onBack, so the parent's back logic runs after the new
        // screen has been requested.
        screenManager.showScreen(menu, true);
        super.onBack();
    }
}
