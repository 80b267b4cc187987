/*
 * A stage that forwards the Android back key to a BackListener. keyDown never calls the superclass
 * and always returns false, so key presses are not passed on to the stage's actors.
 */
package com.zenvorix.valhalla.loading;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class BackAwareStage extends Stage {
    private final BackListener backListener;

    public BackAwareStage(final Viewport viewport, final BackListener backListener) {
        super(viewport);
        this.backListener = backListener;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if(keyCode == Input.Keys.BACK) {
            backListener.onBack();
        }

        return false;
    }
}
