/*
 * A single callback that hands an exception to the registered error handler.
 */
package com.zenvorix.valhalla.network.client;

public interface  ErrorHandler {

    void onError(Exception exc);
}
