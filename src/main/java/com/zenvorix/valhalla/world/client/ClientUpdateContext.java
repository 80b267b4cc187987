/*
 * Holds the mutable state that one ClientWorldUpdaterRunnable loop carries between iterations: the
 * time accumulator and the timers it counts down per physics step, the holders through which it
 * reads the session, game and UI, and the RecordRanker whose flag makes post-game scoring run
 * once.
 */
package com.zenvorix.valhalla.world.client;

import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.world.unit.MapOwner;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.unit.StateHolder;

public class ClientUpdateContext
{
	private static final String TAG = "k";

	/**
	 * The updater's next iteration applies any positive value to the session and then resets it to
	 * -1, so zero or a negative value means no sync is pending.
	 */
	public float pendingSyncTime = -1.0f;

	int tickCounter;
	float resyncTimer;
	float snapshotTimer;
	float raceCheckTimer;
	double lastTime = TimeUtils.millis() / 1000.0;
	float accumulator = 0.0f;
	SessionHolder sessionHolder;
	final StateHolder stateHolder;
	final MapOwner mapOwner;
	final AchievementManager achievements;
	ScreenHolder screenHolder;
	final GameProvider gameProvider;
	final boolean local;
	private ClientUiTriggerManager uiTriggerManager;
	final RecordRanker recordRanker;

	public ClientUpdateContext(StateHolder stateHolder, SessionHolder sessionHolder, MapOwner mapOwner, AchievementManager achievements, ScreenHolder screenHolder, MapManager mapManager, GameProvider gameProvider, boolean local)
	{
		this.sessionHolder = sessionHolder;
		this.stateHolder = stateHolder;
		this.mapOwner = mapOwner;
		this.achievements = achievements;
		this.screenHolder = screenHolder;
		this.gameProvider = gameProvider;
		this.local = local;
		uiTriggerManager = new ClientUiTriggerManager();

		recordRanker = new RecordRanker(achievements, mapManager);
	}
}
