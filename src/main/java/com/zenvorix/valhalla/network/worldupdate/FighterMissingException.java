/*
 * Checked exception signalling that a snapshot holds no fighter for an id.
 */
package com.zenvorix.valhalla.network.worldupdate;

public final class FighterMissingException extends Exception {
    public FighterMissingException(String message) {
        super(message);
    }
}
