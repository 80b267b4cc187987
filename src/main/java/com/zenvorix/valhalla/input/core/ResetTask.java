/*
 * Timer task that clears the action flag on the input manager's shared InputState when it runs.
 */
package com.zenvorix.valhalla.input.core;

import java.util.TimerTask;

public final class ResetTask extends TimerTask
{
    final InputManager manager;

    public ResetTask(InputManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        manager.state.action = false;
    }
}
