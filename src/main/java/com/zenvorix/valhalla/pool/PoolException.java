/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.zenvorix.valhalla.pool;

public final class PoolException extends Exception {
    public PoolException(String msg) {
        super(msg);
    }
}
