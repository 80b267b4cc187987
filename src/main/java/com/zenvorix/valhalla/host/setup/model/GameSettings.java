/*
 * A mutable holder for the chosen game and team modes, a list of names and an allowed flag. The
 * constructor only stores the map manager and starts an empty, mutable name list.
 */
package com.zenvorix.valhalla.host.setup.model;

import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.TeamMode;
import com.zenvorix.valhalla.game.map.MapManager;

import java.util.ArrayList;
import java.util.List;

public class GameSettings {
    private static final String TAG = "a";
    private final MapManager mapManager;
    public GameMode mode;
    public TeamMode teamMode;
    public final List<String> names;
    public boolean allowed;

    public GameSettings(final MapManager mapManager) {
        this.mapManager = mapManager;
        names = new ArrayList<>();
    }

}
