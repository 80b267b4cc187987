package com.zenvorix.valhalla.world.client;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.world.unit.MapOwner;
import com.zenvorix.valhalla.world.unit.StateHolder;

import java.util.Map;

/**
 * Manages UI triggers for the current game state.
 */
public final class ClientUiTriggerManager
{
	/**
	 * Updates the UI based on the current game state.
	 *
	 * @param currentGameSnapshot the current game.
	 * @param localPlayerId       the id of the local player.
	 * @param stateHolder         holder of the spectator state.
	 * @param mapOwner            owner of the ui change listener.
	 * @param achievements        storage for achievements.
	 * @return true if the game is resetting, false otherwise.
	 */
	public static boolean updateUiTriggers(GameSession currentGameSnapshot, int localPlayerId, StateHolder stateHolder, MapOwner mapOwner, AchievementManager achievements)
	{
		Map<?, ?> spectators = currentGameSnapshot.spectators;

		// Without a spectator map, no UI trigger runs and false is returned.
		if (spectators == null)
		{
			return false;
		}

		// A NullPointerException from the state holder is logged and treated as not resetting.
		try
		{
			if (spectators.containsKey(localPlayerId))
			{
				stateHolder.getState().draw();
			}
			else
			{
				stateHolder.getState().update();
			}

			// This IllegalStateException is not caught here and reaches the caller.
			if (mapOwner.getMap() == null)
			{
				throw new IllegalStateException("clientuichangelistner cant be null!");
			}
		}
		catch (NullPointerException e)
		{
			Gdx.app.error("ClientWorldUiTriggerManager", "spectators is null");

			return false;
		}

		// Intermission is checked first. Only RESETTING returns true, after the map reset and
		// after achievement submission is reset.
		if (GameState.ROUNDINTERMISSION == currentGameSnapshot.getState())
		{
			mapOwner.getMap().onPlayerJoined();
		}
		else
		{
			if (GameState.RESETTING == currentGameSnapshot.getState())
			{
				mapOwner.getMap().onPlayerLeft();

				achievements.resetSubmitting();

				return true;
			}

			if (GameState.POSTGAME == currentGameSnapshot.getState())
			{
				mapOwner.getMap().onHostStarted();
			}
			else if (mapOwner.getMap() != null)
			{
				mapOwner.getMap().onGameEnded();
			}
		}

		return false;
	}
}
