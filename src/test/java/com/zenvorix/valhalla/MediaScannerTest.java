package com.zenvorix.valhalla;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    @Test
    public void eachResultPathGoesToTheMediaScanner() {
        Application context = RuntimeEnvironment.getApplication();
        MediaScanner scanner = new MediaScanner(context, null);
        scanner.onResult("/sdcard/Pictures/valhalla-1.png");
        scanner.onResult("/sdcard/Pictures/valhalla-2.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/valhalla-1.png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/valhalla-2.png"));
    }
}
