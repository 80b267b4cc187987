/*
 * Broadcasts every libGDX input event to each registered processor in the order they were added.
 * The return values of the processors are ignored, so every processor sees each event even if an
 * earlier one handled it. The multiplexer itself always reports the event as unhandled by
 * returning false.
 */
package com.zenvorix.valhalla.input.core;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

public final class InputMultiplexer implements InputProcessor
{
    /**
     * There is no removal method, and registering the same processor twice makes it receive each
     * event twice.
     */
    List<InputProcessor> processors = new ArrayList<>();

    /**
     * Register processors before input arrives: adding one from inside a processor's callback
     * changes the list while a for-each loop iterates it, and ArrayList's iterator then throws
     * ConcurrentModificationException.
     */
    public final void addProcessor(InputProcessor processor)
    {
        processors.add(processor);
    }

    @Override
    public final boolean keyDown(int keycode)
    {
        for (InputProcessor processor : processors)
        {
            processor.keyDown(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyUp(int keycode)
    {
        for (InputProcessor processor : processors)
        {
            processor.keyUp(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyTyped(char character)
    {
        for (InputProcessor processor : processors)
        {
            processor.keyTyped(character);
        }
        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button)
    {
        for (InputProcessor processor : processors)
        {
            processor.touchDown(x, y, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button)
    {
        for (InputProcessor processor : processors)
        {
            processor.touchUp(x, y, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer)
    {
        for (InputProcessor processor : processors)
        {
            processor.touchDragged(x, y, pointer);
        }
        return false;
    }

    @Override
    public final boolean mouseMoved(int x, int y)
    {
        for (InputProcessor processor : processors)
        {
            processor.mouseMoved(x, y);
        }
        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY)
    {
        for (InputProcessor processor : processors)
        {
            processor.scrolled(amountX, amountY);
        }
        return false;
    }
}
