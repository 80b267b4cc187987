/*
 * Callback that receives errors which map loading reports instead of throwing.
 */
package com.zenvorix.valhalla.game.map;

public interface ErrorListener {
    void onError(Throwable e);
}
