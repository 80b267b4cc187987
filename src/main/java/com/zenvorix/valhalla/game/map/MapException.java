/*
 * Checked exception for a map folder that can't be read, parsed or validated.
 */
package com.zenvorix.valhalla.game.map;

public final class MapException extends Exception {
    public MapException(String detailMessage) {
        super(detailMessage);
    }

    public MapException(Throwable throwable) {
        super(throwable);
    }

    public MapException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
