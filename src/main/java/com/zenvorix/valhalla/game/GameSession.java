/*
 * Holds the shared state of one game: the player list, the teams, the spectators keyed by player
 * id, the current round and the bonus scores. Subclasses supply the round type, the game-over test
 * and the GameInfo snapshot. addPlayer puts a player in players and also in either one team's map
 * or spectators, and movePlayerToTeam, replacePlayerId and removePlayerById update those places
 * together. Most methods lock the collection they touch, so compound check-then-change steps don't
 * interleave with each other. The constructor creates the collections and teams; a subclass must
 * then set gameRound before updateRound or resetRound is called.
 */
package com.zenvorix.valhalla.game;

import com.zenvorix.valhalla.game.gameround.GameRound;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.world.objects.Player2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GameSession {
    private static final String TAG = "d";
    /**
     * Spectators keyed by player id; a player with no team is held here as well as in players.
     */
    public ConcurrentHashMap<Integer, Player> spectators;
    protected GameState state;
    protected GameMap mapConfig;
    protected CopyOnWriteArrayList<Team> teams;
    protected GameMode gameMode;
    protected TeamMode teamMode;
    protected GameRound gameRound;
    /**
     * Per-player int map that GameSessionFactory.createFromInfo takes from GameInfo's checkpoint
     * map.
     */
    public Map<Integer, Integer> sessionData;
    /**
     * Its bonusScore and extraScore become the timeBonus and secretBonus of each GameInfo built by
     * toGameInfo.
     */
    protected ScoreBoard bonusScores = new ScoreBoard();
    protected CopyOnWriteArrayList<Player> players;
    private final MapManager mapRegistry;
    /**
     * Locking the list here and in the other methods makes these loops run one at a time with the
     * class's compound updates. Iterating a CopyOnWriteArrayList alone would already see a stable
     * snapshot.
     */
    public final boolean hasPlayer(int playerId) {
        synchronized (this.players) {
            for(Player player:this.players) {
                if(player.getId() == playerId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renames an id everywhere it appears. Each matching player object gets the new id, and the
     * team maps and spectators are re-keyed by removing the old key and putting the player under
     * the new one. If newId is already a key, that entry is overwritten.
     */
    public final void replacePlayerId(int currentId, int newId) {
        synchronized (this.players) {
            for(Player player:this.players) {
                if(player.getId() == currentId) {
                    player.setId(newId);
                }
            }
        }

        synchronized (this.teams) {
            for(Team team:this.teams) {
                if(team.getPlayers().containsKey(currentId)) {
                    Player removed = team.getPlayers().remove(currentId);
                    team.getPlayers().put(newId, removed);
                }
            }
        }

        synchronized (this.spectators) {
            if(this.spectators.containsKey(currentId)) {
                Player removed = this.spectators.remove(currentId);
                this.spectators.put(newId, removed);
            }
        }
    }

    public void addPlayer(Player player, int teamIndex, TeamColors pool) {
        //update name
        String name = player.getName();
        // Appends or raises a number in parentheses until the name is free. "Bob" becomes "Bob
        // (1)"; if that is taken, the digits between the last '(' and the closing ')' are parsed
        // and incremented, giving "Bob (2)". A name like "Bob (x)" fails to parse and becomes "Bob
        // (x) (1)". A trailing ')' with no '(' before it also gets " (1)" appended.
        nameLoop:
        while (hasPlayerNamed(name)) {
            if (name.charAt(name.length() - 1) == ')') {
                // Starting at length - 3 skips the ')' and needs at least one character between
                // the brackets. For "Bob ()" the '(' is never reached, so the name falls through
                // and becomes "Bob () (1)".
                for (int i = name.length() - 3; i >= 0; i--) {
                    char l = name.charAt(i);
                    if (l == '(') {
                        i++;
                        String oldNumberText = name.substring(i, name.length() - 1);
                        try {
                            int oldNumber = Integer.parseInt(oldNumberText);
                            int newNumber = oldNumber + 1;
                            name = name.substring(0, i);
                            name += newNumber + ")";
                        } catch (Exception e) {
                            e.printStackTrace();
                            name += " (1)";
                        }
                        // Goes back to the while test with the new name, so the raised number is
                        // checked again.
                        continue nameLoop;
                    }
                }
            }
            name += " (1)";
        }

        // Colour, kills and deaths are reset for every joining player before it is added to
        // players.
        player.setColor(pool.allocateIndex());
        player.setKills(0);
        player.setDeaths(0);
        player.setName(name);
        synchronized (this.players) {
            this.players.add(player);
        }

        // A negative teamIndex makes the player a spectator. Otherwise the index must fall within
        // teams, which initTeams fills with 1 team for ALLVSALL and 2 for TEAMS; an index outside
        // that range makes get throw.
        if (teamIndex < 0) {
            this.spectators.put(player.getId(), player);
            return;
        }
        Team team = this.teams.get(teamIndex);
        team.addPlayer(player);
    }

    private boolean hasPlayerNamed(String name) {
        synchronized (this.players) {
            for (Player player : this.players) {
                if (name.equals(player.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the id from every team and the spectators, then drops the first matching player and
     * frees its colour.
     */
    public void removePlayerById(int playerId, TeamColors pool) {
        synchronized (this.teams) {
            for(Team team:this.teams) {
                if(team.getPlayers().containsKey(playerId)) {
                    team.getPlayers().remove(playerId);
                }
            }
        }
        synchronized (this.spectators) {
            this.spectators.remove(playerId);
        }
        synchronized (this.players) {
            for (int i = 0; i < this.players.size(); i++) {
                Player player = this.players.get(i);
                if (player.getId() == playerId) {
                    this.players.remove(player);
                    int colorIndex = player.getColor();
                    // Passing a boxed Integer selects remove(Object), so the colour value itself
                    // is released. On a List, remove(int) would instead drop the element at that
                    // position.
                    pool.usedIndices.remove(Integer.valueOf(colorIndex));
                    break;
                }
            }
        }
    }

    /**
     * state stays null here, and gameRound stays null until the subclass constructor assigns one.
     * The collections are created before initTeams because initTeams fills them.
     */
    public GameSession(MapManager mapRegistry, GameMap mapConfig, TeamMode teamMode, GameMode gameMode) {
        if (teamMode == null) {
            throw new IllegalStateException("teamode can't be null");
        }
        if (gameMode == null) {
            throw new IllegalStateException("gaemode can't be null");
        }
        this.players = new CopyOnWriteArrayList<>();
        this.mapRegistry = mapRegistry;
        this.mapConfig = mapConfig;
        this.teams = new CopyOnWriteArrayList<>();
        this.spectators = new ConcurrentHashMap<>();
        this.teamMode = teamMode;
        this.gameMode = gameMode;
        initTeams(teamMode);
    }

    public abstract GameInfo createInfo(List<Player> players, List<Team> teams, ConcurrentHashMap<Integer, Player> spectators, Map<Integer, PlayerGameScore> playerGameScoreMap, int timeBonus, int secretBonus, Map<Integer, Integer> playerCheckpointMap);

    public abstract boolean isGameOver(List<Player2> deadPlayers);


    /**
     * Hands createInfo shallow copies of players, teams and spectators, so later joins and leaves
     * don't change the snapshot's collections; the Player and Team objects themselves are shared.
     */
    public final GameInfo toGameInfo(Map<Integer, Integer> playerCheckpointMap) {
        return createInfo(copyPlayers(), copyTeams(), copySpectators(), this.bonusScores.copyPlayerScores(), this.bonusScores.bonusScore, this.bonusScores.extraScore, playerCheckpointMap);
    }

    /**
     * ALLVSALL gives one team and TEAMS gives two. Each new team gets id size + 1, plus the colour
     * name and index at position size, so the first is team 1 with COLOR_NAMES[0]. Listed players
     * go into the single team under ALLVSALL and into spectators under TEAMS.
     */
    private void initTeams(TeamMode teamMode) {
        int teamSizeGoal = -1;
        switch (teamMode) {
            case ALLVSALL:
                teamSizeGoal = 1;
                break;
            case TEAMS:
                teamSizeGoal = 2;
                break;
            default:
                break;
        }
        synchronized (this.teams) {
            while (teams.size() < teamSizeGoal) {
                Team t = new Team(teams.size() + 1, TeamColors.COLOR_NAMES[teams.size()], teams.size());
                teams.add(t);
            }
        }
        for (Player player : players) {
            if (teamSizeGoal == 1) {
                synchronized (this.teams) {
                    this.teams.get(0).addPlayer(player);
                }
            } else {
                synchronized (this.spectators) {
                    this.spectators.put(player.getId(), player);
                }
            }
        }
    }


    protected abstract void applyInfo(GameInfo info);

    public final void resetTeamScores() {
        synchronized (this.teams) {
            for (Team team : teams) {
                team.setScore(0);
            }
        }
    }

    public final void resetPlayerStats() {
        synchronized (this.players) {
            for (Player player : players) {
                player.setDeaths(0);
                player.setKills(0);
            }
        }
    }

    public final void resetRound() {
        gameRound.reset();
    }

    /**
     * The target team's id is read first so the last step can tell whether the player is already
     * in that team; -99 marks a move to spectating.
     */
    public final void movePlayerToTeam(int playerId, int teamIndex) {
        int newTeamId;
        synchronized (this.teams) {
            newTeamId = teamIndex >= 0 ? this.teams.get(teamIndex).getId() : -99;
        }

        Player player = null;
        synchronized (this.players) {
            for (Player p : players) {
                if (p.getId() == playerId) {
                    player = p;
                }
            }
            if (player == null) {
                return;
            }
        }
        boolean playerIsSpectator = false;
        Team teamOfPlayer = null;
        // Finds where the player is now: either in spectators or in the team whose map holds its
        // id.
        synchronized (this.spectators) {
            if (this.spectators.containsKey(playerId)) {
                playerIsSpectator = true;
            } else {
                synchronized (this.teams) {
                    for (Team team : this.teams) {
                        if (team.getPlayers().containsKey(playerId)) {
                            teamOfPlayer = team;
                        }
                    }
                }
            }
        }

        // Moving to spectators adds the spectator entry before dropping the team membership.
        if (teamIndex < 0) {
            synchronized (this.spectators) {
                this.spectators.put(playerId, player);
                if (teamOfPlayer != null) {
                    teamOfPlayer.removePlayer(playerId);
                }
            }
            return;
        }
        // The player is added to the target team before it is removed from its old one, and it is
        // not removed at all if the target is its current team. For example, a player in team 1
        // moved to index 1 (team 2) is added to team 2 and then removed from team 1.
        synchronized (this.teams) {
            this.teams.get(teamIndex).addPlayer(player);
        }
        if (playerIsSpectator) {
            synchronized (this.spectators) {
                this.spectators.remove(playerId);
            }
            return;
        }
        if (teamOfPlayer != null && teamOfPlayer.getId() != newTeamId) {
            teamOfPlayer.removePlayer(playerId);
        }
    }

    public final void updateRound(double dt) {
        this.gameRound.update(dt);
    }

    /**
     * Returns a new list holding the same Player objects.
     */
    public final CopyOnWriteArrayList<Player> copyPlayers() {
        CopyOnWriteArrayList<Player> copy = new CopyOnWriteArrayList<>();
        synchronized (this.players) {
            copy.addAll(this.players);
        }
        return copy;
    }

    public final int getPlayerCount() {
        synchronized (this.players) {
            return this.players.size();
        }
    }

    /**
     * Returns the live list, not a copy; createFromInfo adds players to it directly.
     */
    public final List<Player> getPlayers() {
        return this.players;
    }

    public final GameState getState() {
        return state;
    }

    public final void setState(GameState state) {
        this.state = state;
    }

    public final GameMap getMapConfig() {
        return mapConfig;
    }

    public final void setMapConfig(GameMap mapConfig) {
        this.mapConfig = mapConfig;
    }

    public final GameMode getGameMode() {
        return gameMode;
    }

    public final TeamMode getTeamMode() {
        return teamMode;
    }

    public final GameRound getGameRound() {
        return gameRound;
    }

    public final void setGameRound(GameRound gameRound) {
        this.gameRound = gameRound;
    }

    private CopyOnWriteArrayList<Team> copyTeams() {
        CopyOnWriteArrayList<Team> copy = new CopyOnWriteArrayList<>();
        synchronized (teams) {
            copy.addAll(teams);
        }
        return copy;
    }

    public final List<Team> getTeams() {
        return this.teams;
    }

    private ConcurrentHashMap<Integer, Player> copySpectators() {
        ConcurrentHashMap<Integer, Player> copy = new ConcurrentHashMap<>();
        synchronized (this.spectators) {
            copy.putAll(this.spectators);
        }
        return copy;
    }

    public final ScoreBoard getBonusScores() {
        return this.bonusScores;
    }

    /**
     * Shares, rather than copies, the other session's score board, player list and spectator map,
     * then puts every player into spectators. This session keeps its own teams from initTeams, so
     * each copied player starts out spectating.
     */
    public final void copyFrom(GameSession gameSession) {
        this.bonusScores = gameSession.bonusScores;
        this.players = gameSession.players;
        this.spectators = gameSession.spectators;
        for (Player player : this.players) {
            this.spectators.put(player.getId(), player);
        }
    }



}
