/*
 * Round that uses only the inherited round timer and reset.
 */
package com.zenvorix.valhalla.game.gameround;

public class DefaultGameRound extends GameRound {
}
