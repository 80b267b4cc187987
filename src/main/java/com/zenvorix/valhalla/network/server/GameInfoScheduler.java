/*
 * Holds the sender, game and world that GameServer.startGame's repeating game-info task reads,
 * plus the Timer that schedules it.
 */
package com.zenvorix.valhalla.network.server;

import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.world.update2.WorldProvider;

import java.util.Timer;
import java.util.TimerTask;

public final class GameInfoScheduler {

	final MessageSender messenger;
	final GameProvider game;
	final WorldProvider worldState;
	
	TimerTask sendTask;
	Timer timer;
	
	public GameInfoScheduler(MessageSender messenger, GameProvider game, WorldProvider worldState) {
		this.messenger = messenger;
		this.game = game;
		this.worldState = worldState;
		this.timer = new Timer();
	}

	/**
	 * Does nothing when no task is installed. Otherwise it cancels the task, purges it from the
	 * timer queue and nulls sendTask, so startGame's existing-task check passes on the next start.
	 */
	public final void cancelTask() {
		if (sendTask != null) {
			sendTask.cancel();
			sendTask = null;
			timer.purge();
		}
	}
}
