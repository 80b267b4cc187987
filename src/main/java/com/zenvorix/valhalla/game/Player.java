package com.zenvorix.valhalla.game;

/**
 * A player of a game session as the server and the clients know it: id, name, colour index
 * (into TeamColors), kills, deaths and skin. Sent over the network.
 */
public class Player {
    private int id;
    private String name;
    private int color;
    private int kills;
    private int deaths;
    private String skin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getKills() {
        return kills;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
