package com.zenvorix.valhalla.hud;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvorix.valhalla.network.client.GameClient;
import com.zenvorix.valhalla.screens.SkinHolder;

public class InfoPanel {

    private static final String TAG = "c";

    public GlyphLayout layout;
    public long lastUpdate;
    public SkinHolder skinHolder;
    public GameClient connection;

    public Label primaryLabel;
    public Label secondaryLabel;
    {
        // Instance initializers run before the constructor body, so layout exists once
        // construction ends.
        lastUpdate = 0L;
        layout = new GlyphLayout();
    }

    public InfoPanel(final GameClient connection, final SkinHolder skinHolder) {
        this.connection = connection;
        this.skinHolder = skinHolder;
    }
}
