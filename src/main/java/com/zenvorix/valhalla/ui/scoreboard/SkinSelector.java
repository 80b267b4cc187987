/*
 * A panel that shows the equipped fighter skin on a gray background, with its name, an animated
 * preview and left/right arrows. The equipped skin name is stored in the application preferences
 * under "skin", with "Surge" as the default. The constructor repairs an unknown stored name.
 * nextSkin and previousSkin read the stored name, step through the fighter index with wrap-around,
 * save the new name, and update the label and preview.
 */
package com.zenvorix.valhalla.ui.scoreboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.FighterSprites;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.graphics.ui.AnimatedImage;

public final class SkinSelector extends Table{

    private Pixmap pixmap;
    private Texture texture;
    private Label skinNameLabel;
    private SpriteLibrary spriteLibrary;
    private AnimatedImage skinPreview;

    public SkinSelector(SpriteLibrary sprites, SkinHolder skinHolder) {

        pad(10);

        // A 1×1 gray pixmap is uploaded to a texture for the background. The pixmap can be
        // disposed right after, but the texture stays in use.
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        pixmap.setColor(Color.GRAY);
        pixmap.fill();
        texture = new Texture(pixmap);
        pixmap.dispose();

        setBackground(new TextureRegionDrawable(new TextureRegion(texture)));

        spriteLibrary = sprites;

        Preferences equipped = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        String skinName = equipped.getString("skin", "Surge");

        FighterSprites skin = sprites.fighterLoader.getFighter(skinName);

        // If the stored name has no fighter, the first fighter returned by the map's value
        // iteration is taken, saved and flushed, so later reads of the preference find a valid
        // skin.
        if (skin == null) {
            for (FighterSprites sprite : sprites.fighterLoader.fighters.values()) {
                skin = sprite;
                break;
            }
            skinName = skin.name;
            equipped.putString("skin", skinName);
            equipped.flush();
        }

        //preview animation of the selected skin
        skinPreview = new AnimatedImage(skin.animations.get((short) 13));

        Table arrowTable = new Table();

        skinNameLabel = new Label(skinName, skinHolder.skin);

        // The left arrow uses a new copy of region 38 that is flipped horizontally, so the right
        // arrow's unflipped region is not affected.
        TextureRegion region = new TextureRegion(sprites.regions.get((short) 38));
        region.flip(true, false);
        ImageButton leftArrow = new ImageButton(new TextureRegionDrawable(region));
        leftArrow.addListener(new ClickListener() {

            @Override
            public final void clicked(InputEvent event, float x, float y) {
                previousSkin();
            }
        });
        ImageButton rightArrow = new ImageButton(new TextureRegionDrawable(sprites.regions.get((short) 38)));
        rightArrow.addListener(new ClickListener() {

            @Override
            public final void clicked(InputEvent event, float x, float y) {
                nextSkin();
            }
        });

        add(new Label("Selected skin", skinHolder.skin)).space(20);
        row();
        skinNameLabel.setAlignment(Align.center);

        arrowTable.add(leftArrow).width(60).height(60).space(10);
        arrowTable.add(skinNameLabel).width(100).space(10);
        arrowTable.add(rightArrow).width(60).height(60);

        add(arrowTable);
        arrowTable.row();
        row();
        add(skinPreview).width(100).height(150);
    }

    /**
     * Starts from the name in the preferences, not the label. The fighter map is looked up by
     * Integer index, so its keys are expected to run from 0 to size-1. At the last index it wraps
     * to 0; for example, with 4 fighters, index 3 becomes 0.
     */
    public final void nextSkin() {
        Preferences equipped = Gdx.app.getPreferences("DEFAULT_PREFERENCES");

        String skinName = equipped.getString("skin", "Surge");
        int skinIndex = spriteLibrary.fighterLoader.getIndex(skinName);

        if (skinIndex >= spriteLibrary.fighterLoader.fighters.size() - 1) {
            skinIndex = 0;
        } else {
            skinIndex += 1;
        }

        FighterSprites skin = spriteLibrary.fighterLoader.fighters.get(Integer.valueOf(skinIndex));
        
        skinName  =skin.name;
        skinNameLabel.setText(skinName);

        equipped.putString("skin", skinName);
        equipped.flush();

        skinPreview.setAnimation(skin.animations.get((short) 13));
    }

    /**
     * Any index of 0 or below wraps to the last one; for example, with 4 fighters, index 0 becomes
     * 3. Otherwise the index steps back by one, and the new skin is saved and shown the same way
     * as in nextSkin.
     */
    public final void previousSkin() {
        Preferences equipped = Gdx.app.getPreferences("DEFAULT_PREFERENCES");

        String skinName = equipped.getString("skin", "Surge");
        int skinIndex = spriteLibrary.fighterLoader.getIndex(skinName);

        if (skinIndex <= 0) {
            skinIndex = spriteLibrary.fighterLoader.fighters.size() - 1;
        } else {
            skinIndex -= 1;
        }

        FighterSprites skin = spriteLibrary.fighterLoader.fighters.get(Integer.valueOf(skinIndex));
        
        skinName = skin.name;
        skinNameLabel.setText(skinName);

        equipped.putString("skin", skinName);
        equipped.flush();

        skinPreview.setAnimation(skin.animations.get((short) 13));
    }

}
