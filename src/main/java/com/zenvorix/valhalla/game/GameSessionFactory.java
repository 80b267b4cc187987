/*
 * Builds the GameSession subclass for a game mode, and rebuilds sessions either from an existing
 * session or from a received GameInfo. create maps each GameMode to its class; createFrom and
 * createFromInfo start from create and then carry state across.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameSessionFactory {

    private static final String TAG = "e";

    /**
     * maxScore is used only by LASTMANSTANDING and by DEATHMATCH, where it becomes
     * TimeLimitSession's time limit. An unsupported team mode is rejected in the subclass
     * constructor; for example, ADVENTURE with TEAMS throws.
     */
    public static GameSession create(MapManager mapRegistry, GameMode gameMode, TeamMode teamMode, int maxScore, GameMap mapConfig) {
        switch (gameMode) {
            case LASTMANSTANDING:
                return new LastManStandingGame(mapRegistry, mapConfig, maxScore, teamMode, gameMode);
            case DEATHMATCH:
                return new TimeLimitSession(mapRegistry, mapConfig, maxScore, teamMode, gameMode);
            case RACE:
                return new RaceGame(mapRegistry, mapConfig, teamMode, gameMode);
            case ZOMBIESURVIVAL:
                return new ZombieSurvivalGame(mapRegistry, mapConfig, teamMode, gameMode);
            case ADVENTURE:
                return new AdventureSession(mapRegistry, mapConfig, teamMode, gameMode);
            default:
                throw new IllegalStateException("undefined game mode");
        }
    }

    public static GameSession createFrom(MapManager mapRegistry, GameMode gameMode, TeamMode teamMode, int maxScore, GameMap mapConfig, GameSession game) {
        GameSession newGame = create(mapRegistry, gameMode, teamMode, maxScore, mapConfig);
        newGame.copyFrom(game);
        return newGame;
    }

    public static GameSession createFromInfo(MapManager mapRegistry, GameInfo gameInfo) {
        // GameInfo carries no score limit, so -1 is passed; the map is looked up by the snapshot's
        // content hash.
        GameSession session = create(mapRegistry, gameInfo.getGameMode(), gameInfo.getTeamMode(), -1, mapRegistry.findMap(gameInfo.getMapHash()));

        ScoreBoard bonusScores = session.getBonusScores();
        Map<Integer, PlayerGameScore> receivedScores = gameInfo.getPlayerGameScoreMap();
        int receivedTimeBonus = gameInfo.getTimeBonus();
        int receivedSecretBonus = gameInfo.getSecretBonus();
        bonusScores.bonusScore = receivedTimeBonus;
        bonusScores.extraScore = receivedSecretBonus;
        // Existing score objects are cleared and refilled in place, because init merges maps
        // rather than replacing them. New ids take the received object itself.
        for (int playerId : receivedScores.keySet()) {
            PlayerGameScore oldScore = bonusScores.playerScores.get(playerId);
            if (oldScore == null) {
                bonusScores.playerScores.put(playerId, receivedScores.get(playerId));
            } else {
                oldScore.clear();
                oldScore.init(receivedScores.get(playerId));
            }
        }

        // Ids are collected first and removed afterwards, so the key set is not changed while it
        // is being iterated.
        List<Integer> deleteScoresKeys = new ArrayList<>();
        for (int playerInBonusScoresId : bonusScores.playerScores.keySet()) {
            if (!receivedScores.containsKey(playerInBonusScoresId)) {
                deleteScoresKeys.add(playerInBonusScoresId);
            }
        }
        for (int key : deleteScoresKeys) {
            bonusScores.playerScores.remove(key);
        }


        // Clearing drops the teams that initTeams made in the constructor, leaving only the
        // received teams. Players and spectators are added to whatever the fresh session already
        // holds.
        session.teams.clear();
        session.setState(gameInfo.getGameState());
        session.getPlayers().addAll(gameInfo.getPlayers());
        session.getTeams().addAll(gameInfo.getTeams());
        session.spectators.putAll(gameInfo.getSpectators());
        // The received round object replaces the one the subclass constructor created. Then
        // applyInfo lets the subclass read its mode-specific fields.
        session.setGameRound(gameInfo.getCurrentGameRound());
        session.applyInfo(gameInfo);
        session.sessionData = gameInfo.getPlayerCheckpointMap();

        return session;
    }
}
