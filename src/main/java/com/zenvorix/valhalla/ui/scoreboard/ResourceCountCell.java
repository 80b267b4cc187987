/*
 * A small table cell with a resource icon followed by a count label. It reports a width based only
 * on the label's current text, so callers can size it from the text it shows.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class ResourceCountCell extends Table {


    private GlyphLayout layout=new GlyphLayout();

    private final Image icon;
    public final Label valueLabel;

    public ResourceCountCell(Skin skin, TextureRegion region) {
        icon = new Image(region);
        valueLabel = new Label("x ", skin);

        add(icon).width(15).height(30).spaceLeft(3);
        add(valueLabel).spaceLeft(5);
    }

    /**
     * The width is the label text measured in its font, times the label's horizontal font scale,
     * plus 10. For example, text that measures 40 at scale 1.5 gives 70. The icon's 15-pixel cell
     * width is not counted.
     */
    @Override
    public final float getWidth() {
        layout.setText(valueLabel.getStyle().font, valueLabel.getText());

        return layout.width * valueLabel.getFontScaleX() + 10;
    }
}
