/*
 * Drives a two-label pre-round banner. setShowMapInfo is called repeatedly; it flips the primary
 * label at most once per 500 ms and keeps the secondary label showing the map folder name.
 * setHideMapInfo hides both labels. Both labels must be assigned before either method runs.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sound.SoundManager;

public class InfoPanel {

    private static final String TAG = "c";

    public GlyphLayout layout;
    public long lastUpdate;
    public SkinHolder skinHolder;
    public GameClient connection;

    public Label primaryLabel;
    public Label secondaryLabel;
    {
        // Starting at 0 makes the first setShowMapInfo call toggle at once.
        lastUpdate = 0L;
        layout = new GlyphLayout();
    }

    public InfoPanel(final GameClient connection, final SkinHolder skinHolder) {
        this.connection = connection;
        this.skinHolder = skinHolder;
    }

    /**
     * Blinks "Get Ready!" and names the map below it while a round is about to start.
     */
    public final void setShowMapInfo(final SoundManager soundManager) {
        final long now = System.currentTimeMillis();
        // The comparison is strictly greater: with lastUpdate at 1000, a call at 1500 does
        // nothing, while a call at 1501 toggles and sets lastUpdate to 1501.
        if (now - lastUpdate > 500L) {
            lastUpdate = now;
            primaryLabel.setVisible(!primaryLabel.isVisible());
        }
        final GameSession game = connection.getGame().getGame();
        // Falls back to an empty string when there is no session or map config, so a previous map
        // name is not left showing.
        secondaryLabel.setText(game != null && game.getMapConfig() != null ? game.getMapConfig().folderName : "");
        secondaryLabel.setVisible(true);
    }

    public final void setHideMapInfo(final SoundManager soundManager) {
        primaryLabel.setVisible(false);
        secondaryLabel.setVisible(false);
    }
}
