/*
 * Flags an actor segment writes each update for PlayerCharacter to turn into facing, movement and
 * shots.
 */
package com.zenvorix.valhalla.world.objects.character;

/**
 * Input flags for player characters
 */
public final class InputFlags {
    private boolean reserved = false;
    public boolean  turnRequested = false;
    public boolean moveRequested = false;
    public boolean fireRequested = false;
}
