/*
 * Stores the received network snapshots and the decoded game snapshots the client works from, and
 * exposes the newest one through getNewestGame for the updater thread.
 */
package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.network.networkentitymodels.models.NetworkGameSnapshot;
import com.zenvorix.valhalla.network.worldupdate.UpdateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds received game snapshots.
 */
public class GameSnapshotHolder
{
	private static final String TAG = "c";

	public final List<NetworkGameSnapshot> gameSnapshots;

	GameSnapshot previousGame;
	public GameSnapshot newestGame;
	double lastUpdateTime = 0.0;

	public GameSnapshot currentGame;
	final ElapsedTimeSource timeSource;
	public final List<GameSnapshot> games;

	public GameSnapshotHolder(ElapsedTimeSource timeSource)
	{
		gameSnapshots = new ArrayList<>();
		this.timeSource = timeSource;
		games = new ArrayList<>();
	}

	/**
	 * Throws until newestGame has been set; the updater loop catches this and skips applying a
	 * snapshot for that physics step.
	 */
	public final GameSnapshot getNewestGame() throws UpdateException
	{
		if (newestGame == null)
		{
			throw new UpdateException("newest game snapshot doesnt exist!");
		}

		return newestGame;
	}
}
