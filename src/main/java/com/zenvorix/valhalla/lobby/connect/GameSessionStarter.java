package com.zenvorix.valhalla.lobby.connect;

import com.badlogic.gdx.Gdx;
import com.zenvorix.valhalla.network.kryo.KryoClient;

/** A thread that stops a client and logs how long closing it took. */
public final class GameSessionStarter extends Thread {

	private final KryoClient kryoClient;
	
	public GameSessionStarter(KryoClient kryoClient) {
		this.kryoClient = kryoClient;
	}
	
	@Override
	public final void run() {
		// The elapsed milliseconds cover only the blocking stop call. The thread that started this
		// one does not wait for it.
		long startTime = System.currentTimeMillis();
		
		kryoClient.stop();

		long endTime = System.currentTimeMillis();
		
		Gdx.app.debug("ClientCloserThread", "time spent closing: " + (endTime - startTime));
	}
}
