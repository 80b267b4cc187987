/*
 * Checked exception that sendUpdates declares and UpdateTask catches.
 */
package com.zenvorix.valhalla.network.worldupdate;

public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
