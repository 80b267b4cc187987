/*
 * Keeps per-player bonus scores in the current game's bonus scoreboard and shows a floating
 * "+points" text where a score was earned. Every read or change of the scoreboard's playerScores
 * map here happens inside a lock on that map, so score updates from different threads do not
 * interleave. awardScore adds to the player's score and then calls spawnScorePopup.
 * spawnScorePopup creates the popup only in zombie survival and adventure modes and registers it
 * in the world objects under a fresh id from IdGenerator.
 */
package com.zenvorix.valhalla.world.events.effects;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.PlayerGameScore;
import com.zenvorix.valhalla.game.ScoreBoard;
import com.zenvorix.valhalla.game.map.MapProvider;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.ids.IdGenerator;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.update.WorldObjects;

public class ScoreTracker {
    private static final String TAG = "a";
    private MapProvider mapProvider;
    public GameProvider game;

    public ScoreTracker(MapProvider mapProvider, GameProvider game) {
        this.mapProvider = mapProvider;
        this.game = game;
    }

    /**
     * Moves the score entry from the old player id to the new one inside the lock. If the old id
     * has no entry, nothing changes. If the new id already had an entry, put replaces it, so that
     * earlier score is dropped.
     */
    public static void reassignScore(int oldPlayerId, int newPlayerId, GameProvider game) {
        PlayerGameScore oldScore;
        ScoreBoard board = game.getGame().getBonusScores();
        synchronized (board.playerScores) {
            oldScore = board.playerScores.get(oldPlayerId);
            if (oldScore != null) {
                board.playerScores.remove(oldPlayerId);
                board.playerScores.put(newPlayerId, oldScore);
            }
        }
    }

    /**
     * The score entry is created on the first award for a player id. points is read from
     * player.variant for the popup. The popup is placed at the character's x and at its y plus
     * half its height: y 4 with height 2 gives 5. It is spawned after the lock is released.
     */
    public static void awardScore(PlayerCharacter player, int playerId, WorldObjects worldObjects, GameProvider game, ObjectPool<FloatingText> floatingTextPool) {
        int points = player.variant;
        PlayerGameScore playerScore;
        ScoreBoard board = game.getGame().getBonusScores();
        synchronized (board.playerScores) {
            playerScore = board.playerScores.get(playerId);
            if (playerScore == null) {
                playerScore = new PlayerGameScore();
                board.playerScores.put(playerId, playerScore);
            }
            playerScore.addToScore(player);
        }
        spawnScorePopup(
                player.getPosition().x,
                player.getPosition().y + player.getSize().y/2,
                points, worldObjects, game.getGame().getGameMode(),
                floatingTextPool, playerId);
    }

    public static void spawnScorePopup(float entityX, float entityY, int points,
                                       WorldObjects worldObjects, GameMode mode,
                                       ObjectPool<FloatingText> floatingTextPool, int playerId) {
        // Other game modes get no popup at all.
        if (GameMode.ZOMBIESURVIVAL == mode || GameMode.ADVENTURE == mode) {
            FloatingText text = floatingTextPool.obtain();
            int id = IdGenerator.nextId();
            // initText stores the bare number first; the next line replaces it with a "+" prefix,
            // so 5 points shows as "+5".
            text.initText(id, String.valueOf(points),
                    entityX, entityY, (short)2, playerId);
            text.text = "+" + String.valueOf(points);
            // Adding the text to objectsById under the same fresh id is what makes the popup part
            // of the world.
            worldObjects.objectsById.put(id, text);
        }
    }
}
