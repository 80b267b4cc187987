/*
 * Builds one player's scoreboard card as a table with a green background. The left column holds
 * the player's name, a coin list that joins the player's collected coins with every coin the map
 * counts, and an enemy list made by buildEnemiesTable from the player's kill counts. The right
 * column holds the player's fighter portrait scaled to a fixed size. Every count comes from the
 * game session's bonus score board and the sprite library's id and name maps.
 */
package com.zenvorix.valhalla.screen.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zenvorix.valhalla.sprites.FighterSprites;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.scoreboard.PlayerOrder;
import com.zenvorix.valhalla.ui.scoreboard.ResourceCountCell;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.TeamColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerScoreCard extends Table {
    private Image portraitImage;
    private Table coinsTable;

    public PlayerScoreCard(Skin skin, Player player, GameSession gameSession, SpriteLibrary spriteLibrary) {
        super(skin);

        // A 1x1 pixmap filled with one colour becomes the background texture; once the Texture is
        // built from it, the pixmap is no longer needed and is disposed.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB565);
        float bgRed = 37f / 256f;
        float bgGreen = 145f / 256f;
        float bgBlue = 55f / 256f;
        pixmap.setColor(bgRed, bgGreen, bgBlue, 1f);
        pixmap.fill();
        setBackground(new TextureRegionDrawable(new TextureRegion(new Texture(pixmap))));
        pixmap.dispose();

        Table troopsTable = new Table();
        Label namePlate = new Label(player.getName(), skin);
        // The player's colour value is used directly as an index into the team colour table.
        namePlate.setColor(TeamColors.COLORS[player.getColor()]);
        namePlate.setFontScale(2.0f);
        troopsTable.add(namePlate).row();
        align(Align.left);

        coinsTable = new Table();
        troopsTable.add(coinsTable).top().pad(10f);
        add(troopsTable).width(320f);

        int playerId = player.getId();
        ScoreBoard bonusScores = gameSession.getBonusScores();
        GameMap mapConfig = gameSession.getMapConfig();

        // Drop counts per coin name for this map; a negative count marks a coin with no limit.
        Map<String, Integer> coinScores = mapConfig.mapLoader.coinManager.dropCounts;

        // A player with no score entry gets an empty map, so every coin row then shows 0.
        Map<Short, Integer> coinsCollected = bonusScores.playerScores.containsKey(playerId)
                ? bonusScores.playerScores.get(playerId).getNumberOfCoinsCollectedCopy() : null;
        if (coinsCollected == null) {
            coinsCollected = new HashMap<>();
        }
        List<PlayerOrder> coinSpriteIds = new ArrayList<>();
        List<Short> sortList = new ArrayList<>(coinsCollected.keySet());

        // Adds every map coin whose drop count is zero or more to the ids the player already
        // collected, skipping duplicates, so coins the player never picked up still get a row.
        for (String coinName : coinScores.keySet()) {
            if (coinScores.get(coinName) >= 0) {
                short coinId = spriteLibrary.nameToId.get(coinName);
                if (!sortList.contains(coinId)) {
                    sortList.add(coinId);
                }
            }
        }
        for (short spriteId : sortList) {
            String spriteName = spriteLibrary.idToName.get(spriteId);
            coinSpriteIds.add(new PlayerOrder(spriteId, spriteName, mapConfig));
        }

        new Table();
        Label coinLabel = new Label("Coins", skin);
        coinLabel.setColor(Color.WHITE);
        coinLabel.setFontScale(1.0f);
        coinsTable.add(coinLabel).row();

        // Rows follow the ordering defined by PlayerOrder, not the order the ids were gathered.
        Collections.sort(coinSpriteIds);

        for (PlayerOrder coinSprite : coinSpriteIds) {
            // The priority field of each PlayerOrder is used as the sprite id for looking up its
            // name, counts and animation.
            short spriteId = coinSprite.priority;
            String spriteName = spriteLibrary.idToName.get(spriteId);
            // Stays -1 when the map has no drop count for this coin, which selects the "x n" text
            // below.
            int tot = -1;
            if (coinScores.containsKey(spriteName)) {
                tot = coinScores.get(spriteName);
            }
            int playerTot = 0;
            if (coinsCollected.containsKey(spriteId)) {
                playerTot = coinsCollected.get(spriteId);
            }
            Animation<TextureRegion> anim = spriteLibrary.animations.get(spriteId);
            TextureRegion currentFrame = anim.getKeyFrame(0f);
            ResourceCountCell resourceCell = new ResourceCountCell(skin, currentFrame);
            // The collected share sets the colour: 4 of 5 gives 0.8, which is gold; 1 of 5 gives
            // 0.2, which is not above 0.2 and stays white. With a total of -1 the share is zero or
            // negative, so the colour is white.
            if (playerTot / ((float) tot) >= 1f) {
                resourceCell.valueLabel.setColor(Color.GREEN);
            } else if (playerTot / ((float) tot) > .6f) {
                resourceCell.valueLabel.setColor(Color.GOLD);
            } else if (playerTot / ((float) tot) > .2f) {
                resourceCell.valueLabel.setColor(Color.ORANGE);
            } else {
                resourceCell.valueLabel.setColor(Color.WHITE);
            }
            // A negative total means the map sets no limit for this coin
            if (tot >= 0) {
                resourceCell.valueLabel.setText(playerTot + " / " + tot);
            } else {
                resourceCell.valueLabel.setText("x " + playerTot);
            }
            coinsTable.add(resourceCell).left().space(5f).row();
        }

        Table enemiesTable = buildEnemiesTable(gameSession, playerId, spriteLibrary, skin);
        troopsTable.add(enemiesTable).top().pad(10f).row();

        Table portraitTable = new Table();

        // The portrait is the first frame of animation 14 from the fighter set for the player's
        // skin.
        Animation<TextureRegion> portraitAnimation = spriteLibrary.fighterLoader.getFighter(player.getSkin()).animations.get((short) 14);
        TextureRegion portraitFrame = portraitAnimation.getKeyFrame(0f);
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(portraitFrame);

        int PORTRAIT_WIDTH = 100, PORTRAIT_HEIGHT = 200;

        portraitImage = new Image(textureRegionDrawable);
        // The width and height scales cancel against the frame size, so the portrait cell is
        // always 100 by 200, whatever the frame's own size.
        float scaleX = (float) PORTRAIT_WIDTH / portraitFrame.getRegionWidth();
        float scaleY = (float) PORTRAIT_HEIGHT / portraitFrame.getRegionHeight();
        portraitTable.add(portraitImage).width(portraitFrame.getRegionWidth() * scaleX).height(portraitFrame.getRegionHeight() * scaleY);

        add(portraitTable).width(320f).row();
    }

    /**
     * Builds the enemy list for one player: a heading, then one row per enemy id in the player's
     * kill map, with the enemy's idle image and an "x n" count. With no score entry for the player
     * only the heading is returned.
     */
    private static Table buildEnemiesTable(GameSession gameSession, int playerId, SpriteLibrary textureManager, Skin skin) {
        Map<String, Drawable> drawableHashMap = new HashMap<>();
        Map<Short, FighterSprites> objectAnimations = textureManager.enemyLoader.spritesById;
        // Maps every loaded enemy's name to the first frame of its animation 15, so each kill row
        // can find its image by name.
        for (Short key : objectAnimations.keySet()) {
            FighterSprites currentAnimSet = objectAnimations.get(key);
            String animName = currentAnimSet.name;
            Animation<TextureRegion> currentAnimation = currentAnimSet.animations.get((short) 15);
            TextureRegion idleRegion = currentAnimation.getKeyFrame(0f);
            Drawable idleDrawable = new TextureRegionDrawable(idleRegion);
            drawableHashMap.put(animName, idleDrawable);
        }

        Table enemiesTable = new Table();

        Label enemiesLabel = new Label("Enemies", skin);
        enemiesLabel.setColor(Color.WHITE);
        enemiesLabel.setFontScale(1.0f);
        enemiesTable.add(enemiesLabel).align(Align.center).row();

        ScoreBoard bonusScores = gameSession.getBonusScores();
        Map<Short, Integer> enemiesKilled = bonusScores.playerScores.containsKey(playerId)
                ? bonusScores.playerScores.get(playerId).getNumberOfEnemiesKilledCopy() : null;
        if (enemiesKilled != null) {
            for (Short enemyId : enemiesKilled.keySet()) {
                // The shown count comes from the value in the player's own kill map.
                int numKilled = enemiesKilled.get(enemyId);
                String enemyName = textureManager.enemyLoader.spritesById.get(enemyId).name;
                Image enemyImage = new Image();
                enemyImage.setDrawable(drawableHashMap.get(enemyName));
                Table coinTable = new Table();

                Label enemyLabel = new Label("x " + numKilled, skin);
                enemyLabel.setColor(Color.WHITE);
                enemyLabel.setFontScale(1.0f);

                Label label = new Label("", skin);
                label.setFontScale(1.0f);
                label.setText("");

                // An empty 1-unit cell comes before each image, as spacing at the start of the
                // row.
                coinTable.add(label).width(1f).align(Align.left);
                coinTable.add(enemyImage).width(20f).height(30f).align(Align.left);
                coinTable.add(enemyLabel).align(Align.left).row();

                enemiesTable.add(coinTable).align(Align.left).row();
            }
        }
        return enemiesTable;
    }
}
