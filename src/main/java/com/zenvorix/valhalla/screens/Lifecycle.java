/*
 * Interface that splits work into separate update and draw calls.
 */
package com.zenvorix.valhalla.screens;

public interface Lifecycle {

    void update();
    void draw();
}
