/*
 * Round state that adds one player id to the inherited round timer. The value -1 means no player
 * is recorded, and reset clears both the id and the timer.
 */
package com.zenvorix.valhalla.game.gameround;

public class AdventureGameRound extends GameRound {
    int playerIdToCompleteTheRace = -1;

    public int getPlayerIdToCompleteTheRace() {
        return playerIdToCompleteTheRace;
    }

    public void setPlayerIdToCompleteTheRace(int playerIdToCompleteTheRace) {
        this.playerIdToCompleteTheRace = playerIdToCompleteTheRace;
    }

    @Override
    public void reset() {
        super.reset();
        this.playerIdToCompleteTheRace = -1;
    }
}
