/*
 * Builds the launcher activity under Robolectric and checks three links: the activity becomes
 * Gdx.app as an Android application, the hosted ValhallaGame holds a MediaScanner tied to this
 * activity and its application context, and a path given to the scanner's onResult reaches
 * Android's media scanner connection.
 */
package com.zenvorix.valhalla;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Robolectric hosts the Android program: the launcher activity starts the game with its media scanner. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void theLauncherStartsTheGameWithItsMediaScanner() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertSame(launcher, Gdx.app);
        assertEquals(Application.ApplicationType.Android, Gdx.app.getType());

        ValhallaGame game = (ValhallaGame) launcher.getApplicationListener();
        // The scanner is read from ValhallaGame's private field stringCallback through reflection,
        // so renaming that field breaks this check.
        Field hook = ValhallaGame.class.getDeclaredField("stringCallback");
        hook.setAccessible(true);
        MediaScanner scanner = (MediaScanner) hook.get(game);
        assertSame(launcher, scanner.activity);
        assertSame(launcher.getApplicationContext(), scanner.context);

        // a result path goes to the media scanner
        scanner.onResult("/sdcard/Pictures/valhalla-1.png");
        // Robolectric's ShadowMediaScannerConnection records every path passed for scanning, so no
        // device is needed.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/valhalla-1.png"));
    }
}
