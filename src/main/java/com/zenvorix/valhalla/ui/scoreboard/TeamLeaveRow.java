/*
 * A scoreboard row with a caption and a button that calls the given leave handler. updateForTeam
 * switches its text between leaving a team and leaving the world. The button runs the same handler
 * whichever text it shows.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.screens.ScreenListener;

public final class TeamLeaveRow extends Table {

    private final ScreenListener leaveHandler;

    protected Label titleLabel;
    protected TextButton leaveButton;

    public TeamLeaveRow(Skin skin, ScreenListener leaveHandler) {

        this.leaveHandler = leaveHandler;

        titleLabel = new Label("You are in this team", skin, "default");
        titleLabel.setColor(1, 1, 1, 1);

        leaveButton = new TextButton("Leave team", skin, "default");
        leaveButton.addListener(new ClickListener() {

            @Override
            public final void clicked(InputEvent event, float x, float y) {
                TeamLeaveRow.this.leaveHandler.onAction();
            }
        });

        add(titleLabel).padRight(20);
        add(leaveButton);
    }

    /**
     * True labels the row as the player's own team with a "Leave team" button. False empties the
     * caption and shows "Leave world", as used for modes with a single list.
     */
    public final void updateForTeam(boolean teamExists) {
        if (teamExists) {
            titleLabel.setText("You are in this team");
            leaveButton.setText("Leave team");
        } else {
            titleLabel.setText("");
            leaveButton.setText("Leave world");
        }
    }

}
