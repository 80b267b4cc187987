package com.zenvorix.valhalla.network.server;

import com.zenvorix.valhalla.game.map.GameMap;

public final class MapSwitchTask implements Runnable {
	
	final HostLimiter limiter;
	final GameMap loadMap;
	final GameMap releaseMap;

	public MapSwitchTask(HostLimiter limiter, GameMap loadMap, GameMap releaseMap) {
		this.limiter = limiter;
		this.loadMap = loadMap;
		this.releaseMap = releaseMap;
	}

	@Override
	public final void run() {
		HostLimiter limiter = this.limiter;
		// If loading fails, the method returns before release, so the previous map stays and the
		// world is resumed on it.
		try {
			loadMap.load2(true, limiter.soundManager, limiter.spriteLibrary);
		} catch (Exception e1) {
			e1.printStackTrace();
			limiter.world.getWorld().running = true;
			return;
		}
		
		// must unload previous map
		releaseMap.release();
		limiter.world.getWorld().running = true;
		// The world is rebuilt on the new map by the update thread.
		limiter.world.getWorld().resetRequested = true;
	}
}
