package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.world.unit.Unit;

/**
 * Class for controlling a clientworldupdater.
 */
public class ClientWorldUpdaterHolder
{
	private ClientWorldUpdaterRunnable runnable;

	/**
	 * Starts the client world updater on a new thread.
	 *
	 * @param worldInterface     access to a networkunit.
	 * @param currentGameSession the current game.
	 * @param achievements       storage for achievements.
	 * @param screenHolder       manager for end-game ui.
	 * @param mapManager         the manager for the current level.
	 */
	public void startUpdater(Unit worldInterface, GameProvider currentGameSession, AchievementManager achievements, ScreenHolder screenHolder, MapManager mapManager, boolean shouldClose)
	{
		// Only one updater may run at a time; a second start throws.
		if (runnable == null)
		{
			// worldInterface fills the state, session and map-owner roles. shouldClose becomes the
			// context's local flag.
			runnable = new ClientWorldUpdaterRunnable(worldInterface, worldInterface, currentGameSession, ClientWorldUpdaterRunnable.class.getSimpleName(), worldInterface, achievements, screenHolder, mapManager, shouldClose);

			// runs the client-side updating on its own thread
			new Thread(runnable).start();
		}
		else
		{
			throw new IllegalStateException("clientWorldUpdaterRunnable is already active!");
		}
	}

	/**
	 * Stops a pre-running client world updater.
	 */
	public void stopUpdater()
	{
		if (runnable != null)
		{
			// Stopping is cooperative. The run loop checks running once per frame and sets
			// finished when it exits. This blocks, polling every 100 ms; interrupts are printed
			// and waiting continues.
			runnable.running = false;

			while (runnable != null && !runnable.finished)
			{
				try
				{
					//noinspection BusyWait
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			// Cleared only after the thread has finished, so a new start cannot overlap the old
			// loop.
			runnable = null;
		}
	}

	public ClientWorldUpdaterRunnable getUpdater()
	{
		return runnable;
	}
}
