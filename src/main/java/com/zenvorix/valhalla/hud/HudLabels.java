/*
 * Groups the hud's labels, scoreboard and zombie cell with the game, session, layout, local-id and
 * renderer references they draw from. The constructor stores only those references. The labels,
 * scoreboard and zombieCell stay null until they are assigned through their public fields.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.ui.scoreboard.Scoreboard;
import com.zenvorix.valhalla.ui.scoreboard.ZombieCell;
import com.zenvorix.valhalla.world.client.LocalIdProvider;
import com.zenvorix.valhalla.world.unit.SessionHolder;

public final class HudLabels {
    public final GameProvider gameProvider;
    public final SessionHolder sessionHolder;
    public GlyphLayout glyphLayout;
    public LocalIdProvider localPlayer;
    public GameRenderer renderer;
    public Scoreboard scoreboard;

    public ZombieCell zombieCell;

    public Label levelLabel;
    public Label scoreLabel;
    public Label ammoLabel;
    public Label healthLabel;
    public Label timeLabel;

    public Label titleLabel;

    public HudLabels(final GameProvider game, final SessionHolder sessionHolder, final GlyphLayout layout, final LocalIdProvider localIds, final GameRenderer renderer) {
        this.gameProvider = game;
        this.sessionHolder = sessionHolder;
        this.glyphLayout = layout;
        this.localPlayer = localIds;
        this.renderer = renderer;
    }

    // Toggle scoreboard visibility
    public final void toggleScoreboard() {
        // Called by KeyShortcuts on Tab and by ScoreboardToggleListener. scoreboard must be
        // assigned first, otherwise this throws NullPointerException.
        scoreboard.setVisible(!scoreboard.isVisible());
    }
}
