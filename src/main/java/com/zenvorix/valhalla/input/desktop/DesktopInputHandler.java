/*
 * Turns keyboard and mouse events into flags and cursor coordinates on the shared InputState.
 * keyDown sets a flag for each bound key and keyUp clears the same flag, so a flag stays true only
 * while its key is held. Releasing either of two keys bound to one flag clears it even if the
 * other is still down. Mouse buttons toggle fire, and both plain movement and dragging record the
 * cursor position. Every callback returns false, so no event is marked as consumed.
 */
package com.zenvorix.valhalla.input.desktop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.screens.CameraProvider;
import com.zenvorix.valhalla.world.unit.SessionHolder;

public class DesktopInputHandler implements InputProcessor
{
    private static final String TAG = "a";
    public final CameraProvider gameWorld;
    public final SessionHolder worldState;
    public InputState state;
    private RequestSender requestSender;

    public DesktopInputHandler(InputState state, CameraProvider gameWorld, SessionHolder worldState, RequestSender requestSender)
    {
        this.state = state;
        this.gameWorld = gameWorld;
        this.worldState = worldState;
        this.requestSender = requestSender;
    }


    @Override
    public boolean keyDown(int keycode)
    {
        switch (keycode)
        {
            case Input.Keys.A:
            case Input.Keys.LEFT:
                state.moveLeft = true;
                break;

            case Input.Keys.D:
            case Input.Keys.RIGHT:
                state.moveRight = true;
                break;

            // W, Space and Up set both moveUp and jump, while E sets only jump; keyUp mirrors
            // this, so releasing E clears jump even while W is still held.
            case Input.Keys.W:
            case Input.Keys.SPACE:
            case Input.Keys.UP:
                state.moveUp = true;
                state.jump = true;
                break;

            case Input.Keys.S:
            case Input.Keys.DOWN:
                state.moveDown = true;
                break;

            case Input.Keys.E:
                state.jump = true;
                break;

            // G is the only key that sets action; ResetTask can also clear it.
            case Input.Keys.G:
                state.action = true;
                break;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        switch (keycode)
        {
            case Input.Keys.A:
            case Input.Keys.LEFT:
                state.moveLeft = false;
                break;

            case Input.Keys.D:
            case Input.Keys.RIGHT:
                state.moveRight = false;
                break;

            case Input.Keys.W:
            case Input.Keys.SPACE:
            case Input.Keys.UP:
                state.moveUp = false;
                state.jump = false;
                break;

            case Input.Keys.S:
            case Input.Keys.DOWN:
                state.moveDown = false;
                break;

            case Input.Keys.E:
                state.jump = false;
                break;

            case Input.Keys.G:
                state.action = false;
                break;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        state.fire = true;
        requestSender.requestSpectate();
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        state.fire = false;
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        state.mouseX = x;
        state.mouseY = y;
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        state.mouseX = x;
        state.mouseY = y;
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }
}
