/*
 * Adds hosted players to the server's game and swaps maps. hostGame registers a player, marks the
 * world sequence dirty, then unlocks hosting achievements by player count. loadMap stops the world
 * from running and executes MapSwitchTask, which loads the new map, releases the old one and
 * resumes the world.
 */
package com.zenvorix.valhalla.network.server;

import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.host.setup.model.GameSettings;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.Player;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.network.worldupdate.ServerWorldUpdater;
import com.zenvorix.valhalla.pool.TeamColors;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.update2.WorldProvider;

/**
 * Handles host requests.
 */
public class HostLimiter {
	
	private static final String LOG_TAG = "h";

	public long lastCheckTime = 0;
	
	public final WorldProvider world;
	
	public final ServerWorldUpdater sender;

	private final GameSettings mapQueue;

	public final MapManager mapManager;
	
	final SoundManager soundManager;

	final SpriteLibrary spriteLibrary;
	
	public final GameServer server;
	
	private final AchievementManager achievementManager;
	
	public HostLimiter(WorldProvider world, ServerWorldUpdater sender, GameSettings mapQueue, MapManager mapManager, SoundManager soundManager, SpriteLibrary spriteLibrary, GameServer server, AchievementManager achievementManager) {
		this.world = world;
		this.sender = sender;
		this.mapQueue = mapQueue;
		this.mapManager = mapManager;
		this.soundManager = soundManager;
		this.spriteLibrary = spriteLibrary;
		this.server = server;
		this.achievementManager = achievementManager;
	}
	
	public final void hostGame(Player p, TeamColors host) {
		
		GameServer server = this.server;
		server.game.getGame().addPlayer(p, -1, host);

		// Marks the world sequence dirty after the player is added.
		world.getWorld().sequence.dirty = true;
		
		try {
			// Each threshold rereads the count. With 10 players, the first two unlock; with 30,
			// all three do. An AchievementException from any unlock skips the checks after it, and
			// the exception is only printed.
			if (server.game.getGame().getPlayerCount() > 1) {
				achievementManager.unlock(AchievementType.HOSTED_MORE_THAN_1);
			}
			if (server.game.getGame().getPlayerCount() > 9) {
				achievementManager.unlock(AchievementType.HOSTED_TEN);
			}
			if (server.game.getGame().getPlayerCount() > 29) {
				achievementManager.unlock(AchievementType.HOSTED_THIRTY);
			}
		} catch (AchievementException ae) {
			ae.printStackTrace();
		}
	}

	/**
	 * Loads the next map and releases the old one; the world pauses while the map loads.
	 */
	public final void loadMap(GameMap next, GameMap old) {
		world.getWorld().running = false;
		// run() executes on the caller's thread, so loadMap returns only after the switch attempt
		// ends and the world is running again.
		new MapSwitchTask(this, next, old).run();
	}
}
