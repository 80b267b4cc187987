/*
 * Receives an exception to handle, through its single method.
 */
package com.zenvorix.valhalla.loading;

public interface ErrorListener {
    void handleError(Exception e);
}
