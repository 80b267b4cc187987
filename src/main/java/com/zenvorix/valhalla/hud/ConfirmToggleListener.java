/*
 * Click listener that flips the confirm button's visibility through the HudButtons it holds;
 * HudButtons.switchWeapon also invokes it directly with a null event.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ConfirmToggleListener extends ClickListener {

    final HudButtons buttons;

    public ConfirmToggleListener(final HudButtons hudButtons) {
        super();
        buttons = hudButtons;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {

        // Toggle the confirm button
        buttons.confirmButton.setVisible(!buttons.confirmButton.isVisible());
    }
}
