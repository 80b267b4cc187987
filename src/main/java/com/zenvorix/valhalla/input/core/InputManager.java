/*
 * Routes libGDX input callbacks to a handler picked once at construction from Gdx.app.getType():
 * Android and iOS get a TouchControls instance, Desktop gets a DesktopInputHandler, and both write
 * into the InputState passed in here. Each callback re-reads the application type and forwards
 * only to the handler built for that platform, so the field left null on that platform is never
 * dereferenced. Keyboard and mouse-move events reach only the desktop handler. Typed characters
 * and scrolling are ignored and report false.
 */
package com.zenvorix.valhalla.input.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.desktop.DesktopInputHandler;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.screens.CameraProvider;
import com.zenvorix.valhalla.world.unit.SessionHolder;

import java.util.Timer;

public final class InputManager implements InputProcessor
{
    /**
     * Shared with whichever handler is created and with ResetTask, which clears its action flag.
     */
    public InputState state;
    public TouchControls touchControls;
    public DesktopInputHandler desktopInput;
    /**
     * Created as a daemon timer (Timer(true)), so its thread never keeps the process alive on
     * exit.
     */
    private Timer timer;

    public InputManager(InputState state, SessionHolder sessionHolder, CameraProvider cameraProvider
            , RequestSender requestSender)
    {
        this.state = state;
        // Application types other than these three leave both handler fields null; the callbacks
        // below then return false, because they test the same types.
        switch (Gdx.app.getType())
        {
            case iOS:
            case Android:
                // TouchControls is handed this manager as well as the shared state and request
                // sender.
                touchControls = new TouchControls(state, this, requestSender);
                break;

            case Desktop:
                desktopInput = new DesktopInputHandler(state, cameraProvider, sessionHolder, requestSender);
                break;
        }
        timer = new Timer(true);
    }

    @Override
    public final boolean keyDown(int keycode)
    {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
        {
            return desktopInput.keyDown(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyUp(int keycode)
    {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
        {
            return desktopInput.keyUp(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button)
    {
        // Desktop is compared with == here and with equals elsewhere; for enum constants both test
        // identity, so the routing agrees across methods.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            return desktopInput.touchDown(x, y, pointer, button);
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                Gdx.app.getType().equals(Application.ApplicationType.iOS))
        {
            return touchControls.touchDown(x, y, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button)
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            return desktopInput.touchUp(x, y, pointer, button);
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Android) ||
                Gdx.app.getType().equals(Application.ApplicationType.iOS))
        {
            return touchControls.touchUp(x, y, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer)
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            return desktopInput.touchDragged(x, y, pointer);
        } else if (Application.ApplicationType.Android.equals(Gdx.app.getType()) ||
                Gdx.app.getType().equals(Application.ApplicationType.iOS))
        {
            return touchControls.touchDragged(x, y, pointer);
        }
        return false;
    }

    @Override
    public final boolean mouseMoved(int x, int y)
    {
        if (Application.ApplicationType.Desktop.equals(Gdx.app.getType()))
        {
            return desktopInput.mouseMoved(x, y);
        }
        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY)
    {
        return false;
    }
}
