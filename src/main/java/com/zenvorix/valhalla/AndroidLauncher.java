/*
 * Android entry activity. After the base onCreate it passes a Crashlytics instance to c.a. It then
 * starts ValhallaGame with a default configuration, giving it a MediaScanner built from this
 * activity as the game's string callback.
 */
package com.zenvorix.valhalla;

import a.a.a.a.c;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c.a(this, new Crashlytics());
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new ValhallaGame(new MediaScanner(getApplicationContext(), AndroidLauncher.this)), config);
	}
}
