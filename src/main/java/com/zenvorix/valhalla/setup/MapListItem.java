/*
 * Builds one clickable row of the map list: a title cell on a red highlight, a screenshot, and up
 * to three stars under the title. The row's own background is a 1x1 texture rebuilt from a single
 * pixmap. Before any click, act repaints it a fixed yellow every frame. A click tells the
 * selection listener and starts pulsing, after which act steps the colour through a white-to-red
 * ramp and back. The owner must call dispose to free the two textures and two pixmaps.
 */
package com.zenvorix.valhalla.setup;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.sprites.SpriteLibrary;

public class MapListItem extends Table {
    private final static String TAG = "b";
    /**
     * Six RGB triples in the 0–255 range, running from white to deep red; act walks colorIndex
     * over indices 0 to 5 and back.
     */
    private static int[][] colorSteps;
    boolean pulsing;
    /**
     * Holds the map's contentHash, not the folder name shown in the title label.
     */
    public String mapName;
    private Image star1;
    private Image star2;
    private Image star3;
    private final Pixmap highlightMap;
    private Texture highlightTexture;
    /**
     * Seconds between colour steps while pulsing; elapsed gathers frame deltas until it reaches
     * this value.
     */
    private float pulseInterval = 0.05f;
    private float elapsed = 0f;
    private boolean ascending = true;
    private int colorIndex = 0;
    /**
     * Reused for every background change: it is refilled and a new texture is made from it each
     * time.
     */
    private final Pixmap baseColorMap;
    private Texture barTexture;
    private TextureRegionDrawable barDrawable;

    static {
        colorSteps = new int[6][];
        colorSteps[0] = new int[]{255, 255, 255};
        colorSteps[1] = new int[]{255, 191, 191};
        colorSteps[2] = new int[]{229, 133, 133};
        colorSteps[3] = new int[]{216, 97, 97};
        colorSteps[4] = new int[]{204, 69, 69};
        colorSteps[5] = new int[]{188, 35, 35};
    }

    public MapListItem(GameMap map, Skin skin, final SelectionListener listener, SpriteLibrary library, int stars) {
        super();
        setTouchable(Touchable.enabled);
        mapName = map.contentHash;
        pulsing = false;
        // Must exist before updateBackground, which fills it. barTexture is still null on this
        // first call, so nothing is disposed.
        baseColorMap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        updateBackground();

        pad(5);
        Label title = new Label(map.folderName, skin);
        title.setWrap(true);
        Image screenshot = new Image(map.screenshot);

        Table titleholder = new Table();
        titleholder.align(Align.top);
        titleholder.add(title).expandX().fillX().row();

        //Highlight
        highlightMap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        highlightMap.setColor(1, 0, 0, 1);
        highlightMap.fill();

        highlightTexture = new Texture(highlightMap);
        TextureRegion highlightRegion = new TextureRegion(highlightTexture);
        TextureRegionDrawable highlightDrawable = new TextureRegionDrawable(highlightRegion);
        titleholder.setBackground(highlightDrawable);

        this.add(titleholder).width(140).fillY().expandY();
        this.add(screenshot).width(100).height(80).space(5);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener hears about the selection before pulsing is switched on.
                listener.onSelected(MapListItem.this);
                super.clicked(event, x, y);
                pulsing = true;
            }
        });

        star1 = new Image(library.regions.get((short) 67));
        star2 = new Image(library.regions.get((short) 67));
        star3 = new Image(library.regions.get((short) 67));
        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
        Table starContainer = new Table();
        starContainer.align(Align.left);
        starContainer.add(star1).width(20).height(20);
        starContainer.add(star2).width(20).height(20);
        starContainer.add(star3).width(20).height(20);
        // Shows as many stars as the count allows, e.g. stars=2 shows star1 and star2; 3 or more
        // shows all three, and 0 or less shows none.
        if (stars > 0) {
            star1.setVisible(true);
        }
        if (stars > 1) {
            star2.setVisible(true);
        }
        if (stars > 2) {
            star3.setVisible(true);
        }
        titleholder.add(starContainer).fillX().expandX().left();
    }

    private void updateBackground() {

        baseColorMap.setColor(0.90625f, 0.875f, 0.32421875f, 1);
        baseColorMap.fill();
        
        // Frees the previous texture before replacing it, so rebuilding the background each frame
        // does not pile up GPU textures.
        if(barTexture!=null)
            barTexture.dispose();
        
        barTexture = new Texture(baseColorMap);
        barDrawable = new TextureRegionDrawable(new TextureRegion(barTexture));
        setBackground(barDrawable);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (pulsing) {
            elapsed += delta;
            if (elapsed >= pulseInterval) {
                // Resets to zero instead of subtracting the interval, so any time beyond 0.05 s in
                // that frame is dropped.
                elapsed = 0;
                // Trace from 0: steps up 1..5, flips at 5 (length-1), steps down 4..0, flips at 0.
                // A full cycle is ten steps, taking at least 0.5 s.
                if (ascending) {
                    colorIndex++;
                    if (colorIndex >= colorSteps.length - 1) {
                        ascending = false;
                    }
                } else {
                    colorIndex--;
                    if (colorIndex <= 0) {
                        ascending = true;
                    }
                }

                // Each channel is divided by 256, e.g. 191 becomes about 0.746.
                baseColorMap.setColor(colorSteps[colorIndex][0]/256f,
                        colorSteps[colorIndex][1]/256f,
                        colorSteps[colorIndex][2]/256f, 1);
                baseColorMap.fill();
                if(barTexture!=null)
                    barTexture.dispose();
                barTexture = new Texture(baseColorMap);
                barDrawable = new TextureRegionDrawable(new TextureRegion(barTexture));
                setBackground(barDrawable);
            }
        } else {
            // Until a click, the fixed yellow background is rebuilt on every act call.
            updateBackground();
        }
    }

    /**
     * After this, act must not run again, because it fills the disposed baseColorMap.
     */
    public final void dispose() {
        barTexture.dispose();
        baseColorMap.dispose();
        highlightTexture.dispose();
        highlightMap.dispose();
    }
}
