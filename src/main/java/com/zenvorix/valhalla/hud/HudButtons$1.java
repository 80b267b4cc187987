package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class HudButtons$1 extends ClickListener {

    final HudButtons buttons;

    public HudButtons$1(final HudButtons hudButtons) {
        super();
        buttons = hudButtons;
    }

    /**
     * Each click flips visibility; fails if confirmButton was never assigned.
     */
    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {

        // Toggle the confirm button
        buttons.confirmButton.setVisible(!buttons.confirmButton.isVisible());
    }
}
