/*
 * Callback interface that hands one String result to onResult.
 */
package com.zenvorix.valhalla.callbacks;

public interface StringCallback {
    void onResult(String result);
}
