/*
 * Extends StageScreen to show a team picker, with a SkinSelector near the top and a tinted panel
 * below it. onGameUpdated rebuilds that panel from a GameSession, adding one coloured button per
 * team. With several teams the panel shows a "Choose team" title and the team names, and with one
 * team it shows a single "Enter world" button. Button clicks and Enter send a team index to the
 * listener field, which must be assigned before any such input arrives, while the arrow keys or
 * A/D cycle the skins.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.screens.ScreenListener;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.menu.BaseScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.scoreboard.SkinSelector;

import java.util.List;
import java.util.Random;

public class TeamSelectScreen extends StageScreen {
    private static final String TAG = "k";
    ScreenListener listener;
    private Random random = new Random();
    /**
     * Set by onGameUpdated and read by render for Enter. Until the first update it is 0, so Enter
     * reports index 0 through nextInt(1).
     */
    private int teamCount;

    private Table teamsTable;
    private Table container;
    private SkinSelector mapView;
    private Label titleLabel;
    private Texture texture;
    private Pixmap pixmap;

    public TeamSelectScreen(SpriteLibrary assets, SkinHolder skinHolder, BackListener backListener) {
        super(skinHolder, backListener);

        mapView = new SkinSelector(assets, skinHolder);
        // Centres the selector horizontally, with its bottom edge at y 320 in stage coordinates.
        mapView.setPosition(this.stage.getWidth() / 2 - mapView.getWidth() / 2f, 320);
        stage.addActor(mapView);

        // A 1x1 pixmap filled with one colour becomes a texture that the drawable stretches into a
        // solid panel background. Both are kept so dispose can free them.
        this.pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        Color brown = new Color(1f, 0.992156862745098f, 0.7294117647058823f, 1f);
        pixmap.setColor(brown);
        pixmap.fill();
        texture = new Texture(pixmap);

        TextureRegionDrawable darkBrownBackgroundDrawable = new TextureRegionDrawable(new TextureRegion(texture));

        container = new Table();
        container.setWidth(stage.getWidth());
        container.setHeight(200);

        this.teamsTable = new Table();
        // The background is set once, and the same teamsTable is reused on every refresh.
        this.teamsTable.setBackground(darkBrownBackgroundDrawable);

        stage.addActor(container);
    }

    public final void onGameUpdated(GameSession gameSession) {
        Gdx.app.debug(TAG, "ongameupdated");
        Skin skin = skinHolder.skin;

        try {
            int currentTeamIndex = 0;
            Gdx.app.debug(TAG, "refresh teams");
            // Both tables are emptied first, so repeated updates replace the rows instead of
            // appending duplicates.
            container.clearChildren();
            teamsTable.clearChildren();

            List<Team> teams = gameSession.getTeams();
            teamCount = teams.size();
            titleLabel = new Label("Choose team", skin);

            // Several teams get a 400x100 panel with a title row, and a single team gets a smaller
            // 200x70 panel with no title.
            if (teams.size() > 1) {
                container.add(teamsTable).width(400).height(100);
                teamsTable.add(titleLabel).space(10);
                teamsTable.row();
            } else {
                container.add(teamsTable).width(200).height(70);
            }
            Table teamSelectButtonsTable = new Table();
            teamsTable.add(teamSelectButtonsTable).fillX().expandX();

            for (Team team : teams) {
                String text = teams.size() > 1 ? team.getName() : "Enter world";
                TextButton button = new TextButton(String.valueOf(text), skin, "default");
                // Indices follow list order from 0, so three teams produce buttons reporting 0, 1
                // and 2.
                button.addListener(new TeamClickListener(currentTeamIndex));
                // The team's colour value indexes TeamColors.COLORS to tint the button.
                button.setColor(TeamColors.COLORS[team.getColor()]);
                teamSelectButtonsTable.add(button).fill().width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight).space(50);

                currentTeamIndex++;
            }
        } catch (Exception ex) {
            // Any failure during the rebuild is only printed, leaving the panel as far as it got.
            ex.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        texture.dispose();
        pixmap.dispose();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.28627450980392155f, 0.8862745098039215f, 0.23137254901960785f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();

        // ENTER reports index 0 or 1 at random when there are several teams, otherwise index 0.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
            listener.onActionIndex(random.nextInt(teamCount > 1 ? 2 : 1));
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT) || Gdx.input.isKeyJustPressed(Input.Keys.D)) {
            mapView.nextSkin();
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT) || Gdx.input.isKeyJustPressed(Input.Keys.A)) {
            mapView.previousSkin();
        }
    }

    /**
     * Each listener keeps its own index, because currentTeamIndex keeps changing as the loop goes
     * on.
     */
    final class TeamClickListener extends ClickListener {
        private int teamIndex;

        public TeamClickListener(int teamIndex) {
            this.teamIndex = teamIndex;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            TeamSelectScreen.this.listener.onActionIndex(this.teamIndex);
        }
    }
}
