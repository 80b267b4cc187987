package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.input.core.ResetTask;

import java.util.Timer;

public final class DropWeaponListener extends ClickListener {

    private static final Timer RESET_TIMER = new Timer(true);

    final HudButtons buttons;

    public DropWeaponListener(final HudButtons hudButtons) {
        super();
        buttons = hudButtons;
    }

    @Override
    public final void clicked(final InputEvent event, final float x, final float y) {

        // Acts only when the focused object holds a weapon; the button hides either way.
        if (buttons.renderer.focusObject.weapon != null) {

            // Flag the input state and schedule a follow-up task in 100 ms
            final InputManager inputManager = buttons.inputManager;
            // Set before scheduling, so it is already true when the task runs 100 ms later.
            inputManager.state.action = true;
            RESET_TIMER.schedule(
                new ResetTask(inputManager),
                100L
            );
        }

        // Hide the confirm button
        buttons.confirmButton.setVisible(false);
    }
}
