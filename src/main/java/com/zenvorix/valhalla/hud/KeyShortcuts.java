/*
 * Polls the keyboard for hud shortcuts: handleKeys toggles the scoreboard through HudLabels on Tab
 * and replays a click on upButton on F1. isKeyJustPressed is true only in the frame the key goes
 * down, so handleKeys must be called every frame to catch presses. showLeaderboards gives the same
 * toggle as Tab.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.unit.SessionHolder;

public final class KeyShortcuts {

    private HudMarker skin;
    private SessionHolder world;
    public SpriteLibrary spriteLibrary;
    public ImageButton listButton;
    public ImageButton upButton;
    /**
     * Package-private so ScoreboardToggleListener can reach toggleScoreboard through it.
     */
    HudLabels hud;

    public KeyShortcuts(final SessionHolder world, final SpriteLibrary spriteLibrary, final HudLabels hud) {
        // Self-assignment: the field keeps its default
        this.skin = skin;
        this.world = world;
        this.spriteLibrary = spriteLibrary;
        this.hud = hud;
    }

    // Handle keyboard shortcuts
    public final void handleKeys() {

        // Toggle the scoreboard on Tab
        if (Gdx.input.isKeyJustPressed(Input.Keys.TAB)) {
            hud.toggleScoreboard();
        }

        // Click the up button on F1
        if (Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
            // upButton must be assigned before F1 is pressed. Every ClickListener attached to it
            // is invoked with a null event and zero coordinates, so those listeners must not rely
            // on the event.
            final Array<EventListener> listeners = upButton.getListeners();
            for (int i = 0; i < listeners.size; i++) {
                if (listeners.get(i) instanceof ClickListener) {
                    ((ClickListener) listeners.get(i)).clicked(null, 0f, 0f);
                }
            }
        }
    }

    /** Shows or hides the scoreboard; the body is ScoreboardToggleListener. */
    public final void showLeaderboards() {
        new ScoreboardToggleListener(this).clicked(null, 0, 0);
    }
}
