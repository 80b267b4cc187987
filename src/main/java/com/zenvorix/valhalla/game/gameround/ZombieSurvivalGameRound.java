/*
 * Round state holding a live enemy count and the current wave number. Callers set both, and reset
 * zeroes them together with the round time.
 */
package com.zenvorix.valhalla.game.gameround;

public class ZombieSurvivalGameRound extends GameRound {

    private int liveEnemies;
    private int wave = 0;

    @Override
    public void reset() {
        super.reset();
        this.liveEnemies = 0;
        this.wave = 0;
    }

    public int getLiveEnemies() {
        return liveEnemies;
    }

    public void setLiveEnemies(int liveEnemies) {
        this.liveEnemies = liveEnemies;
    }

    public int getWave() {
        return wave;
    }

    /**
     * Sets which wave the game is in right now
     */
    public void setWave(int wave) {
        this.wave = wave;
    }
}
