/*
 * A cell that shows a count label followed by a small icon. The icon is the first frame of
 * animation 15 of the sprites for the enemy named "ZOMBIE", or of the "Surge" fighter when no such
 * enemy is found. Like the resource cell, it reports a width based only on the label text.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zenvorix.valhalla.sprites.EnemyLoader;
import com.zenvorix.valhalla.sprites.FighterSprites;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

public final class ZombieCell extends Table {

    private GlyphLayout layout=new GlyphLayout();

    private final Image icon;
    public final Label label;

    public ZombieCell(SpriteLibrary spriteLibrary, Skin skin) {

        //find zombie sprites by name
        EnemyLoader eloader = spriteLibrary.enemyLoader;
        Short of_id = eloader.idByName.get("ZOMBIE");
        FighterSprites zombieSprites = null;
        // A name that is not in idByName leaves zombieSprites null, so the fallback below is used.
        if (of_id != null) {
            zombieSprites =eloader.spritesById.get(Short.valueOf(String.valueOf(of_id)));
        }
        //fall back on the "Surge" skin
        if (zombieSprites ==null) {
            zombieSprites =spriteLibrary.fighterLoader.getFighter("Surge");
        }

        Animation fsprites = zombieSprites.animations.get(Short.valueOf((short) 15));

        // The first key frame of the animation is used as a still icon.
        icon = new Image((TextureRegion) fsprites.getKeyFrame(0));
        label = new Label("", skin);

        add(label);
        add(icon).width(10).height(20).spaceLeft(3);
    }

    /**
     * The width is the label text measured in its font, times the font scale, plus 10; the icon's
     * width is not counted, the same as in ResourceCountCell.
     */
    @Override
    public final float getWidth() {
        layout.setText(label.getStyle().font, label.getText());

        return layout.width * label.getFontScaleX() + 10;
    }
}
