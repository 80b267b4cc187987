/*
 * Checked exception that passes only a message string to Exception.
 */
package com.zenvorix.valhalla.render;

public final class RenderException extends java.lang.Exception {
    public RenderException(String message) {
        super(message);
    }
}
