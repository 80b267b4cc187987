/*
 * Interface that exposes an OrthographicCamera to callers that need it.
 */
package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;

public interface CameraProvider {
    OrthographicCamera getCamera();
}
