/*
 * Click listener that toggles scoreboard visibility via the KeyShortcuts it holds;
 * showLeaderboards also invokes it directly with a null event.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ScoreboardToggleListener extends ClickListener {

    final KeyShortcuts shortcuts;

    public ScoreboardToggleListener(final KeyShortcuts keyShortcuts) {
        super();
        shortcuts = keyShortcuts;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {
        shortcuts.hud.toggleScoreboard();
    }
}
