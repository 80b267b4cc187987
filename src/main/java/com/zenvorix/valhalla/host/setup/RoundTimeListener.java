package com.zenvorix.valhalla.host.setup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Listens for changes in the round time.
 */
public final class RoundTimeListener extends ChangeListener {
    /**
     * The method is called whenever the specified actor's value is changed.
     *
     * @param event the change event
     * @param actor the text field whose value changed
     */
    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Only attach this to a TextField, or the cast throws.
        final TextField field = (TextField) actor;

        int roundTime;

        // Any unparsable text, including an empty field, stores 10. Zero or negative numbers are
        // stored as typed.
        try {
            roundTime = Integer.valueOf(field.getText());
        } catch (Exception e) {
            roundTime = 10;
        }

        // GameHost reads this key and multiplies the value by 60.
        final Preferences pref = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        pref.putInteger("key:roundtime", roundTime);
        pref.flush();
    }
}
