/*
 * Sends buffered input to the server. After a 1000 ms delay and then every 33 ms, a timer task
 * moves the commands waiting in the session's input buffer into a reused list. It wraps them in a
 * reused CLIENTINPUT message and passes that to the sink. start creates the timer if needed and
 * stop cancels it and drops it.
 */
package com.zenvorix.valhalla.network.client;

import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.messages.Message;
import com.zenvorix.valhalla.network.messages.MessageType;
import com.zenvorix.valhalla.world.unit.SessionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InputDispatcher {

    private static final String TAG = "a";
    private final MessageSink sink;
    private Timer timer;
    private final SessionHolder gameWorld;
    private TimerTask dispatchTask;
    /**
     * This list and message are reused on every run and must be empty between runs; the task
     * throws if either one still holds data.
     */
    private final List<InputCommand> pendingCommands;
    private final Message message;

    public InputDispatcher(SessionHolder gameWorld, MessageSink s) {
        this.gameWorld = gameWorld;
        this.sink = s;
        this.pendingCommands = new ArrayList<>();
        this.message = new Message();
    }

    final void start() {
        if (dispatchTask != null)
            throw new IllegalStateException("inputDispatchingTimerTask already active!");
        if (timer == null)
            timer = new Timer();
        dispatchTask = new TimerTask() {
            @Override
            public final void run() {
                if (gameWorld.getSession() == null)
                    return;
                if (!pendingCommands.isEmpty())
                    throw new RuntimeException("currentCommands is not empty!");
                // The size is read once, so commands added during the drain wait for the next run.
                // Each pass takes the front element to keep order, e.g. three buffered commands
                // are sent in the order they were added.
                int currentCount = gameWorld.getSession().getInputCommandBuffer().getPendingCommands().size();
                for (int i = 0; i < currentCount && !gameWorld.getSession().getInputCommandBuffer().getPendingCommands().isEmpty(); ++i) {
                    pendingCommands.add(gameWorld.getSession().getInputCommandBuffer().getPendingCommands().get(0));
                    gameWorld.getSession().getInputCommandBuffer().getPendingCommands().remove(0);
                }
                if (message.getContent() != null)
                    throw new RuntimeException("message content not empty!");
                message.setMessageType(MessageType.CLIENTINPUT);
                message.setContent(pendingCommands);
                sink.send(message);
                pendingCommands.clear();
                message.reset();
            }
        };
        timer.scheduleAtFixedRate(dispatchTask, 1000L, 33L);
    }

    final void stop() {
        if (dispatchTask != null) {
            dispatchTask.cancel();
            dispatchTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
