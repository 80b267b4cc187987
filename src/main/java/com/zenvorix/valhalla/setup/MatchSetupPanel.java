/*
 * Configures the shared map-selection screen for local and team matches, where teamBased chooses
 * the list screen to return to, whether the game is networked and the first flag used to create
 * it. On top of the parent layout it builds a settings table with a digits-only round length field
 * and a team mode dropdown, both filled from preferences. The settings table replaces the info
 * panel in the left panel only for deathmatch and last man standing. A changed team mode is saved
 * at once, so getTeamMode reads it back at launch.
 */
package com.zenvorix.valhalla.setup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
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
import com.zenvorix.valhalla.host.setup.RoundTimeListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.ui.serverlist.InternetGameScreen;
import com.zenvorix.valhalla.screens.menu.multiplayer.gamelist.GameListScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

import java.io.IOException;

public class MatchSetupPanel extends MapSelectScreen {
    private static final String TAG = "e";
    /**
     * Set once in the constructor, it picks the back target, the screen class, the network flag
     * and the first game creation flag.
     */
    private boolean teamBased;
    private Table settingsTable;
    private TextField roundLengthField;
    private SelectBox<TeamMode> teamModeBox;


    public MatchSetupPanel(SkinHolder skinHolder, ScreenController screenManager, SpriteLibrary assets,
                           MapManager mapRepository, SoundManager audio,
                           AchievementManager achievementManager, UpnpPortMapper portMapper, StringCallback mapNameCallback,
                           boolean teamBased) {

        super(skinHolder, screenManager, assets, mapRepository, audio, achievementManager, portMapper, mapNameCallback);
        this.teamBased = teamBased;
    }

    @Override
    public void buildUi() {
        // The parent layout is built first; this method only creates the settings table, which
        // showMapDetails places later.
        super.buildUi();
        Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");

        // Round length setting
        settingsTable = new Table();
        Label roundTimeLabel = new Label("Round length (min): ", skinHolder.skin, "default");
        roundLengthField = new TextField("", skinHolder.skin, "default");
        roundLengthField.setAlignment(Align.left);
        // Only digits can be typed, so the field holds either a whole number of minutes or
        // nothing.
        roundLengthField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        roundLengthField.addListener(new RoundTimeListener());
        roundLengthField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent e, Actor actor, boolean focused) {
                super.keyboardFocusChanged(e, actor, focused);

                // Selecting all on focus makes typed input replace the old value instead of adding
                // to it.
                if(e.isFocused())
                    roundLengthField.selectAll();
            }
        });
        // Defaults to 10 minutes when nothing is stored.
        int time = p.getInteger("key:roundtime", 10);
        roundLengthField.setText(String.valueOf(time));

        //Team mode setting
        Label teamModeLabel = new Label("Team mode:", skinHolder.skin, "default");
        teamModeBox = new SelectBox<TeamMode>(skinHolder.skin, "default");
        teamModeBox.setItems(TeamMode.values());
        teamModeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SelectBox<TeamMode> box = (SelectBox<TeamMode>)actor;
                TeamMode mode = box.getSelected();

                Gdx.app.debug(TAG, "selected team mode");
                Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
                // The mode is stored by enum name and flushed at once, so showMapDetails and
                // getTeamMode see it without waiting for onBack.
                p.putString("key:lastteammode", mode.name());
                p.flush();
            }
        });

        settingsTable.align(Align.left);
        settingsTable.add(roundTimeLabel).row();
        settingsTable.add(roundLengthField).spaceBottom(5f).row();
        settingsTable.add(teamModeLabel).left().row();
        settingsTable.add(teamModeBox).width(roundLengthField.getWidth()).left().row();
    }

    @Override
    protected Class getScreenClass() {
        if(this.teamBased) {
            return InternetGameScreen.class;
        }else {
            return GameListScreen.class;
        }
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected boolean isNetworkGame() {
        return this.teamBased;
    }

    @Override
    protected void launchMap(GameMap entry, GameMode mode, TeamMode teamMode)
            throws MapException, IOException {
        gameSession.createGame(teamBased, entry, false, mode, teamMode, false);
    }

    public void showMapDetails(String mapName) {
        super.showMapDetails(mapName);
        GameMode mode = gameList.getSelectedMode();
        TeamMode teamMode;
        TeamMode selectedMode;

        // Only these two modes show the settings table; every other mode shows the info panel.
        if(mode.equals(GameMode.DEATHMATCH) || mode.equals(GameMode.LASTMANSTANDING)) {
            Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
            // valueOf needs the stored string to be the exact name of a TeamMode constant,
            // otherwise it throws IllegalArgumentException.
            teamMode = TeamMode.valueOf(p.getString("key:lastteammode", TeamMode.ALLVSALL.name()));

            // Example: if the saved team mode is not allowed for the chosen game mode, the first
            // team mode that game mode allows is selected instead.
            if(!mode.isTeamModeAllowed(teamMode))
                selectedMode = mode.getPossibleTeamModes()[0];
            else
                selectedMode = teamMode;

            teamModeBox.setSelected(selectedMode);
            // Both panels are removed before one is added back, so repeated selections never stack
            // duplicates in leftPanel.
            leftPanel.removeActor(infoPanel);
            leftPanel.removeActor(settingsTable);
            leftPanel.add(settingsTable).fillX().expandX().row();
        }else {
            leftPanel.removeActor(infoPanel);
            leftPanel.removeActor(settingsTable);
            leftPanel.add(infoPanel).fillX().expandX().row();
        }
    }

    @Override
    public void refreshList() {
        super.refreshList();
        // After a rebuild nothing is selected, so the settings table is removed until
        // showMapDetails places it again.
        leftPanel.removeActor(settingsTable);
    }

    @Override
    protected GameMode[] getAvailableModes() {
        // Every game mode is listed, unlike the co-op screen's fixed three.
        return GameMode.values();
    }

    @Override
    protected TeamMode getTeamMode() {
        Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        // Reads the same stored team mode the dropdown writes, so a launch uses the last choice,
        // with all-versus-all as the default.
        return TeamMode.valueOf(p.getString("key:lastteammode", TeamMode.ALLVSALL.name()));
    }

    @Override
    public void onBack() {
        // Back goes to the server list for team games and to the game list otherwise, each built
        // new, before super.onBack runs.
        if(teamBased) {
            InternetGameScreen screen = new InternetGameScreen(skinHolder, screenManager, assets,
                    soundManager, stringCallback, achievementManager, mapRepository, portMapper);
            screenManager.showScreen(screen, true);
        }else {
            GameListScreen screen = new GameListScreen(skinHolder, screenManager, assets, soundManager,
                    stringCallback, achievementManager, mapRepository, portMapper);
            screenManager.showScreen(screen, true);
        }
        super.onBack();
    }
}
