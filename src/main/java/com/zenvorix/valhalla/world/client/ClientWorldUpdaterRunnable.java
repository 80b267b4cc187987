/*
 * Runs the client update loop on its own thread with a fixed physics timestep. Each iteration adds
 * the elapsed wall-clock time to the context's accumulator and runs one step per whole TIME_STEP:
 * interpolation, applying the newest snapshot, race timing and advancing simulation time, each
 * gated by a countdown timer in the context. The leftover fraction then drives updateFighters, a
 * resync is tried, and on every 101st iteration post-game scores are rated and UI triggers
 * updated. The loop ends when running is cleared and then sets finished, which
 * ClientWorldUpdaterHolder.stopUpdater polls.
 */
package com.zenvorix.valhalla.world.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.GameProvider;
import com.zenvorix.valhalla.game.GameSession;
import com.zenvorix.valhalla.game.GameSnapshot;
import com.zenvorix.valhalla.game.GameState;
import com.zenvorix.valhalla.game.RaceGame;
import com.zenvorix.valhalla.game.gameround.RaceGameRound;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.worldupdate.FighterMissingException;
import com.zenvorix.valhalla.network.worldupdate.UpdateException;
import com.zenvorix.valhalla.ui.endgame.ScreenHolder;
import com.zenvorix.valhalla.world.NamedRunnable;
import com.zenvorix.valhalla.world.unit.MapOwner;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.unit.StateHolder;
import com.zenvorix.valhalla.world.collision.PhysicsConstants;
import com.zenvorix.valhalla.world.objects.Player2;

/**
 * Client updater implementation handling most of the client-side updating logic.
 */
public class ClientWorldUpdaterRunnable extends NamedRunnable
{
	private static final String TAG = "l";

	/**
	 * A quarter of one physics step in milliseconds, truncated to a whole number; iterations that
	 * finish early sleep for the rest, so the loop runs up to about four times per step while the
	 * accumulator alone decides how many steps are taken.
	 */
	private static final long FRAME_MILLIS = (long) ((PhysicsConstants.TIME_STEP * 1000) / 4);

	volatile boolean running = true;
	volatile boolean finished = false;
	public ClientUpdateContext context;
	final private SessionHolder sessionHolder;

	public ClientWorldUpdaterRunnable(StateHolder stateHolder, SessionHolder sessionHolder, GameProvider gameProvider, String threadName, MapOwner mapOwner, AchievementManager achievements, ScreenHolder screenHolder, MapManager mapManager, boolean shouldClose)
	{
		super(threadName);
		context = new ClientUpdateContext(stateHolder, sessionHolder, mapOwner, achievements, screenHolder, mapManager, gameProvider, shouldClose);

		this.sessionHolder = sessionHolder;
	}

	@Override
	public void run()
	{
		sessionHolder.getSession().setThread(Thread.currentThread());

		while (running)
		{
			long startMillis = System.currentTimeMillis();
			ClientUpdateContext context = this.context;

			// Only positive values count, since the idle value is -1; zeroing the accumulator
			// drops the partial step so stepping restarts from the synced time.
			if (context.pendingSyncTime > 0.0f)
			{
				//resync the current session to the pending time
				context.sessionHolder.getSession().setSimulationTime(context.pendingSyncTime);

				//clear the pending sync time
				context.pendingSyncTime = -1.0f;

				context.accumulator = 0.0f;
			}

			double currentTime = TimeUtils.millis() / 1000.0;
			// lastTime is set when the context is built, so the first iteration also counts the
			// delay before run started and may catch up with several steps at once.
			double frameTime = currentTime - context.lastTime;

			context.lastTime = currentTime;

			context.accumulator += frameTime;

			while (context.accumulator >= PhysicsConstants.TIME_STEP)
			{
				context.accumulator -= PhysicsConstants.TIME_STEP;

				context.sessionHolder.getSession().updateInterpolation(PhysicsConstants.TIME_STEP);

				// A positive timer skips its block until the per-step decrements below bring it to
				// zero or lower; the 5.0 set after a failure pauses the block for 5.0 / TIME_STEP
				// steps.
				if (context.snapshotTimer <= 0)
				{
					try
					{
						GameSnapshot snapshot = context.sessionHolder.getSession().getSnapshotHolder().getNewestGame();

						// apply the newest snapshot to the predicted world
						context.sessionHolder.getSession().applySnapshot(snapshot);
					}
					catch (UpdateException e)
					{
					}
				}

				if (context.raceCheckTimer <= 0)
				{
					try
					{
						if (context.gameProvider.getGame() != null)
						{
							if (context.gameProvider.getGame().getGameMode() == GameMode.RACE)
							{
								// Race time stops growing once the local player is listed as
								// having completed the map, so it holds the finishing time that is
								// rated after the game.
								if (!((RaceGameRound) ((RaceGame) context.gameProvider.getGame()).getGameRound()).getPlayersWhoHaveCompletedMap().contains(context.sessionHolder.getSession().getLocalPlayerId()))
								{
									if (context.sessionHolder.getSession().getFighterWorld().localFighter == null)
									{
										throw new FighterMissingException("local predicted fighter is null");
									}

									context.sessionHolder.getSession().raceTime += PhysicsConstants.TIME_STEP;

									if (context.sessionHolder.getSession().getFighterWorld().localFighter.state == Player2.PlayerState.Respawning)
									{
										if (!context.gameProvider.getGame().sessionData.containsKey(context.sessionHolder.getSession().getLocalPlayerId()))
										{
											context.sessionHolder.getSession().raceTime = 0;
										}
									}
								}
							}
						}
					}
					catch (FighterMissingException e)
					{
						// A missing predicted fighter suspends race timing for 5.0 seconds of
						// steps instead of failing on every step.
						context.raceCheckTimer = 5.0f;

						e.printStackTrace();
					}
				}

				context.sessionHolder.getSession().setSimulationTime(context.sessionHolder.getSession().getSimulationTime() + PhysicsConstants.TIME_STEP);

				context.resyncTimer -= PhysicsConstants.TIME_STEP;
				context.snapshotTimer -= PhysicsConstants.TIME_STEP;

				context.raceCheckTimer -= PhysicsConstants.TIME_STEP;
			}

			if (context.gameProvider.getGame() != null)
			{
				if (GameState.RUNNING == context.gameProvider.getGame().getState())
				{
					context.sessionHolder.getSession().updateFighters(context.accumulator);
				}
			}
			else
			{
				try
				{
					throw new Exception("game is null");
				}
				catch (Exception e)
				{
				}
			}

			if (context.resyncTimer <= 0)
			{
				//resync with the server
				try
				{
					context.sessionHolder.getSession().applyInterpolatedState();
				}
				catch (IllegalStateException e)
				{
					// Delays the next resync attempt by 5.0 seconds of physics steps, counted down
					// through resyncTimer in the step loop.
					context.resyncTimer = 5.0f;
				}
			}

			if (context.gameProvider.getGame() != null)
			{
				context.tickCounter++;

				// Counts iterations rather than time: the block runs on the 101st iteration that
				// has a game, and then the counter restarts, so rating and UI triggers run at a
				// fraction of the loop rate.
				if (context.tickCounter > 100)
				{
					context.tickCounter = 0;

					if (context.gameProvider.getGame().getState() == GameState.POSTGAME)
					{
						ScreenHolder showForGame = context.screenHolder;
						RecordRanker recordRanker = context.recordRanker;
						GameSession session = context.gameProvider.getGame();
						int playerId = context.sessionHolder.getSession().getLocalPlayerId();
						float raceTime = context.sessionHolder.getSession().raceTime;
						AchievementManager achievements = context.achievements;
						boolean freeForAll = context.local;

						// ratingEnabled lets scoring run once per post-game period; it is cleared
						// whenever the state is anything else, so the next post-game period rates
						// again.
						if (!recordRanker.ratingEnabled)
						{
							recordRanker.ratingEnabled = true;

							if (session.getGameMode() == GameMode.RACE)
							{
								if (((RaceGameRound) session.getGameRound()).getPlayersWhoHaveCompletedMap().contains(playerId))
								{
									showForGame.controller.setMusicVolume(raceTime);

									// Stored race scores are in milliseconds and are converted to
									// seconds here; a negative value means there is no record.
									// Example: a stored 61500 gives 61.5, so a raceTime of 60.2
									// counts as a new best and is submitted as 60200.
									double highScore = achievements.getScore(session.getMapConfig().contentHash, session.getGameMode(), true) / 1000.0f;

									Gdx.app.debug(ScreenHolder.TAG, "high score: " + highScore);

									boolean success = false;

									if (highScore < 0.0f || raceTime < highScore)
									{
										success = true;
									}

									if (success)
									{
										showForGame.controller.previewSettings();
									}

									if (success && session.getMapConfig() != null)
									{
										int finalMillis = (int) (raceTime * 1000.0f);

										try
										{
											achievements.submitHighScore(session.getMapConfig(), session.getGameMode(), finalMillis, true, true);
										}
										catch (AchievementException e)
										{
											e.printStackTrace();
										}
									}

									Gdx.app.debug(ScreenHolder.TAG, "racetime: " + raceTime);

									// Star thresholds are compared in milliseconds, and lower is
									// better: at or below threeStars calls applySettings,
									// otherwise at or below twoStars calls resetSettings.
									float currentMillis = raceTime * 1000.0f;

									if (currentMillis <= session.getMapConfig().threeStars)
									{
										showForGame.controller.applySettings();
									}
									else if (currentMillis <= session.getMapConfig().twoStars)
									{
										showForGame.controller.resetSettings();
									}
								}
							}
							else if (session.getGameMode() == GameMode.ZOMBIESURVIVAL || session.getGameMode() == GameMode.ADVENTURE)
							{
								int state = session.getBonusScores().getHighestScore();
								boolean success = false;

								// Ties count: the local player succeeds whenever their score
								// equals the highest bonus score, even if another player has the
								// same score.
								if (session.getBonusScores().getPlayerScore(playerId) == state)
								{
									success = true;
								}

								int score = session.getBonusScores().getTotalScore2();

								try
								{
									// submit high scores and show records
									long highScore = achievements.getScore(session.getMapConfig().contentHash, session.getGameMode(), freeForAll);

									Gdx.app.debug(ScreenHolder.TAG, "previous score: " + highScore + "; totalscore: " + score);

									if (score > highScore)
									{
										showForGame.controller.previewSettings();
									}

									achievements.submitHighScore(session.getMapConfig(), session.getGameMode(), score, freeForAll, success);
								}
								catch (AchievementException e)
								{
									e.printStackTrace();
								}

								if (score >= session.getMapConfig().threeStars)
								{
									showForGame.controller.applySettings();
								}
								else if (score >= session.getMapConfig().twoStars)
								{
									showForGame.controller.resetSettings();
								}
							}
						}
					}
					else
					{
						context.recordRanker.ratingEnabled = false;
					}

					// updateUiTriggers returns true only for the RESETTING state, and that
					// restarts the race time for the next round.
					if (ClientUiTriggerManager.updateUiTriggers(context.gameProvider.getGame(), context.sessionHolder.getSession().getLocalPlayerId(), context.stateHolder, context.mapOwner, context.achievements))
					{
						context.sessionHolder.getSession().raceTime = 0;
					}
				}
			}

			long renderTiming = System.currentTimeMillis() - startMillis;
			// Example: if an iteration took 2 ms of a 5 ms frame, the thread sleeps 3 ms; an
			// iteration longer than the frame skips sleeping.
			long idleTime = FRAME_MILLIS - renderTiming;

			if (idleTime > 0)
			{
				try
				{
					//noinspection BusyWait
					Thread.sleep(idleTime);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		this.finished = true;
	}
}
