/*
 * Shows the elapsed round time as a scoreboard row. The "Game time" caption sits in the name
 * column, the value column is hidden, and setTime writes the formatted time into the extra column.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.zenvorix.valhalla.pool.TeamColors;

public final class GameTimeRow extends ScoreRow {

    private StringBuilder text = new StringBuilder();
    private int minutes, hours, seconds;

    public GameTimeRow(Skin skin, TeamColors colorSet) {
        super(skin, colorSet);
        nameLabel.setText("Game time");
        valueLabel.setVisible(false);
    }

    /**
     * Whole seconds are split into hours, minutes and seconds with no zero padding, so only the
     * units that are needed appear. For example, 3725.4 gives 3725 seconds, which becomes 1 hour,
     * 2 minutes and 5 seconds and shows as "1:2:5". A value of 125 shows as "2:5", and 42 shows as
     * "42".
     */
    public final void setTime(double totalTime) {
        seconds = (int) totalTime;
        minutes = 0;
        hours = 0;
        while (seconds >= 60) {
            minutes++;
            seconds -= 60;
            if (minutes >= 60) {
                hours++;
                minutes = 0;
            }
        }

        text.setLength(0);

        if (hours > 0) {
            text.append(hours);
            text.append(':');
            text.append(minutes);
            text.append(':');
        } else if (minutes > 0) {
            text.append(minutes);
            text.append(':');
        }

        text.append(seconds);
        extraLabel.setText(text.toString());
    }

}
