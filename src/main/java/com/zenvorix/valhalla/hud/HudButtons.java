/*
 * Holds the hud's weapon buttons, their drawables and regions, and the renderer, batch and input
 * manager that the button listeners reach through this object. switchWeapon and dropWeapon run the
 * same code as a click: each creates a new listener and calls clicked with a null event and zero
 * coordinates.
 */
package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

public final class HudButtons {

    public GameRenderer renderer;

    public SpriteLibrary spriteLibrary;

    public SpriteBatch spriteBatch;

    /**
     * Package-private so DropWeaponListener can set the action flag through it.
     */
    InputManager inputManager;

    public ImageButton toggleButton;
    public ImageButton confirmButton;

    public Drawable background;
    public TextureRegion idleRegion;
    public TextureRegion pressedRegion;
    public TextureRegion hideRegion;
    public TextureRegion showRegion;
    public TextureRegion fadeRegion;

    public HudButtons(final SpriteLibrary spriteLibrary, final GameRenderer renderer, final SpriteBatch spriteBatch, final InputManager inputManager) {
        this.spriteLibrary = spriteLibrary;
        this.renderer = renderer;
        this.spriteBatch = spriteBatch;
        this.inputManager = inputManager;
    }

    /** Shows or hides the drop-weapon confirm button; the body is ConfirmToggleListener. */
    public final void switchWeapon() {
        // confirmButton must be assigned before this call, because the listener reads and flips
        // its visibility.
        new ConfirmToggleListener(this).clicked(null, 0, 0);
    }

    /** Drops the weapon and hides the confirm button; the body is DropWeaponListener. */
    public final void dropWeapon() {
        // Also needs renderer.focusObject set, because the listener checks its weapon before
        // flagging input.
        new DropWeaponListener(this).clicked(null, 0, 0);
    }
}
