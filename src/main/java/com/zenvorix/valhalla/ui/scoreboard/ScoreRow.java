/*
 * A pooled scoreboard row with three fixed-width labels: name (200), value (100) and extra (100).
 * Scoreboard fills rows through one of the set methods: player, mode header, team, team column
 * header, or hidden spacer. When a row is freed, reset returns it to its default look so any set
 * method can be used on it again.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.Team;
import com.zenvorix.valhalla.pool.TeamColors;

public class ScoreRow extends Table implements Pool.Poolable {

    private final TeamColors teamColors;

    protected Label nameLabel;
    protected Label valueLabel;
    protected Label extraLabel;


    public ScoreRow(Skin skin, TeamColors teamColors) {
        this.teamColors = teamColors;

        nameLabel = new Label("", skin);
        valueLabel = new Label("", skin);
        extraLabel = new Label("", skin);

        add(nameLabel).width(200);
        add(valueLabel).width(100);
        add(extraLabel).width(100);
    }

    /**
     * Kills and deaths are only written in the deathmatch and last-man-standing modes; for other
     * modes the caller fills the value label itself. A negative color leaves the background
     * unchanged, and any other value must be a valid index into teamColors.drawables.
     */
    public final void setPlayer(Player player, int color, GameMode mode) {
        nameLabel.setText(player.getName());

        if (GameMode.DEATHMATCH == mode || GameMode.LASTMANSTANDING == mode) {
            valueLabel.setText(player.getKills() + "");
            extraLabel.setText(player.getDeaths() + "");
        }

        if (color >= 0)
            setBackground(teamColors.drawables[color]);
    }

    /**
     * Builds the column header row. The zombie-survival and adventure modes show only a Score
     * column. Race hides both number columns, and every other mode shows Kills and Deaths.
     */
    public final void setModeHeader(GameMode mode) {
        if (GameMode.ZOMBIESURVIVAL == mode || GameMode.ADVENTURE == mode) {
            valueLabel.setText("Score");
            extraLabel.setVisible(false);
        } else if (GameMode.RACE == mode) {
            valueLabel.setVisible(false);
            extraLabel.setVisible(false);
        } else {
            valueLabel.setText("Kills");
            extraLabel.setText("Deaths");
        }
        nameLabel.setText("Name");
    }

    /**
     * Used as the column header under a team's row, tinted with that team's color.
     */
    public final void setTeamColor(int color) {
        this.setBackground(teamColors.drawables[color]);
        nameLabel.setText("Name");
        valueLabel.setText("Kills");
        extraLabel.setText("Deaths");
    }

    /**
     * A team summary row with the team's name and score on its color; the extra column is hidden.
     */
    public final void setTeam(Team team) {
        extraLabel.setVisible(false);
        this.setBackground(teamColors.drawables[team.getColor()]);
        nameLabel.setText(team.getName());
        valueLabel.setText(team.getScore() + "");
    }

    /**
     * Hides all three labels, leaving an empty row of full width that separates groups of rows.
     */
    public final void hideAll() {
        extraLabel.setVisible(false);
        valueLabel.setVisible(false);
        nameLabel.setVisible(false);
    }

    public final Label getNameLabel() {
        return nameLabel;
    }

    public final Label getValueLabel() {
        return valueLabel;
    }

    /**
     * Called by the pool when a row is freed. It clears the text, white color, visibility and
     * background that any set method may have changed. The children are then cleared and the three
     * labels added again with their widths, and the name label ends up showing "Name".
     */
    @Override
    public void reset() {
        extraLabel.setText(null);
        extraLabel.setColor(Color.WHITE);
        extraLabel.setVisible(true);

        valueLabel.setText(null);
        valueLabel.setColor(Color.WHITE);
        valueLabel.setVisible(true);

        nameLabel.setText(null);
        nameLabel.setColor(Color.WHITE);
        nameLabel.setVisible(true);

        this.setBackground((Drawable) null);

        this.clearChildren();
        add(nameLabel).width(200);
        add(valueLabel).width(100);
        add(extraLabel).width(100);
        nameLabel.setText("Name");
    }
}
