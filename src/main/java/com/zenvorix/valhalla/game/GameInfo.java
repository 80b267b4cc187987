/*
 * Carries a snapshot of a game session. GameSession.toGameInfo fills it through the long
 * constructor, and GameSessionFactory.createFromInfo reads it back to build a new session. It
 * stores the collections and round it is handed as references, so changes to them show through in
 * the snapshot. The sessions shown pass copies of players, teams and spectators, but pass the live
 * round object and the checkpoint map as they are.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.GameRound;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameInfo {
    private List<Player> players;
    private GameState gameState;

    /**
     * Content hash of the map; MapManager.findMap resolves it back to a GameMap when a session or
     * map is restored.
     */
    private String mapHash;

    private GameMode gameMode;
    private TeamMode teamMode;

    /**
     * maxKills, liveEnemies, maxEnemies and wave are all -1 when built by AdventureSession or
     * TimeLimitSession.
     */
    private int maxKills;
    private List<Team> teams;
    private Map<Integer, PlayerGameScore> playerGameScoreMap;
    private ConcurrentHashMap<Integer, Player> spectators;
    private int liveEnemies;
    private int maxEnemies;
    private int wave;
    /**
     * timeBonus and secretBonus come from the ScoreBoard's bonusScore and extraScore, and
     * createFromInfo writes them back to those same fields.
     */
    private int timeBonus;
    private int secretBonus;
    /**
     * Per-player map of ints that createFromInfo stores in GameSession.sessionData.
     */
    private Map<Integer, Integer> playerCheckpointMap;
    /**
     * The session's own round object, not a copy; createFromInfo installs this same object as the
     * rebuilt session's round.
     */
    private GameRound currentGameRound;

    /**
     * Leaves every reference null and every int 0. timeBonus, secretBonus, playerGameScoreMap and
     * playerCheckpointMap have no setter, so only the long constructor can give them values.
     */
    public GameInfo() {
    }

    /**
     * Assigns each argument as given, with no null checks or copying. The parameter order differs
     * from the field order: gameState and currentGameRound come before mapHash.
     */
    public GameInfo(List<Player> players, List<Team> teams, ConcurrentHashMap<Integer, Player> spectators, GameState gameState, GameRound currentGameRound, String mapHash, GameMode gameMode, TeamMode teamMode, int maxKills, Map<Integer, PlayerGameScore> playerGameScoreMap, int liveEnemies, int maxEnemies, int wave, int timeBonus, int secretBonus, Map<Integer, Integer> playerCheckpointMap) {
        this.playerCheckpointMap = playerCheckpointMap;
        this.players = players;
        this.teams = teams;
        this.spectators = spectators;
        this.gameState = gameState;
        this.currentGameRound = currentGameRound;
        this.mapHash = mapHash;
        this.gameMode = gameMode;
        this.teamMode = teamMode;
        this.maxKills = maxKills;
        this.playerGameScoreMap = playerGameScoreMap;
        this.liveEnemies = liveEnemies;
        this.maxEnemies = maxEnemies;
        this.wave = wave;
        this.timeBonus = timeBonus;
        this.secretBonus = secretBonus;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public String getMapHash() {
        return mapHash;
    }

    public void setMapHash(String mapHash) {
        this.mapHash = mapHash;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public TeamMode getTeamMode() {
        return teamMode;
    }

    public void setTeamMode(TeamMode teamMode) {
        this.teamMode = teamMode;
    }


    public List<Team> getTeams() {
        return teams;
    }

    public void setTeams(List<Team> teams) {
        this.teams = teams;
    }

    public ConcurrentHashMap<Integer, Player> getSpectators() {
        return spectators;
    }

    public void setSpectators(ConcurrentHashMap<Integer, Player> spectators) {
        this.spectators = spectators;
    }

    public GameRound getCurrentGameRound() {
        return currentGameRound;
    }

    public void setCurrentGameRound(GameRound currentGameRound) {
        this.currentGameRound = currentGameRound;
    }

    public int getMaxKills() {
        return maxKills;
    }

    public void setMaxKills(int maxKills) {
        this.maxKills = maxKills;
    }

    public Map<Integer, PlayerGameScore> getPlayerGameScoreMap() {
        return playerGameScoreMap;
    }

    public int getLiveEnemies() {
        return liveEnemies;
    }

    public void setLiveEnemies(int liveEnemies) {
        this.liveEnemies = liveEnemies;
    }

    public int getMaxEnemies() {
        return maxEnemies;
    }

    public void setMaxEnemies(int maxEnemies) {
        this.maxEnemies = maxEnemies;
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    public int getTimeBonus() {
        return timeBonus;
    }

    public int getSecretBonus() {
        return secretBonus;
    }

    public Map<Integer, Integer> getPlayerCheckpointMap() {
        return playerCheckpointMap;
    }
}
