/*
 * Keeps a team's id, name, colour index and score with its players mapped by id; addPlayer and
 * removePlayer edit that map, which getPlayers returns directly.
 */
package com.zenvorix.valhalla.game;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A team of a game session: id, name, colour index, score and its players by id. Sent over the
 * network.
 */
public class Team {
    private int id;
    private String name;
    private int color;
    private int score;
    private ConcurrentHashMap<Integer, Player> players = new ConcurrentHashMap<>();

    public Team() {
    }

    public Team(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public ConcurrentHashMap<Integer, Player> getPlayers() {
        return players;
    }

    public void addPlayer(Player player) {
        // Keyed by the id at call time: an existing id is replaced, and a later id change leaves
        // the player under the old key.
        players.put(player.getId(), player);
    }

    public void removePlayer(int playerId) {
        players.remove(playerId);
    }
}
