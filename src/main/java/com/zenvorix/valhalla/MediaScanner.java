/*
 * Serves as a StringCallback that hands each string it receives to Android's media scanner as a
 * single file path. The scan is requested with no MIME types and no completion listener, so
 * nothing reports back when it ends.
 */
package com.zenvorix.valhalla;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.zenvorix.valhalla.callbacks.StringCallback;

public final class MediaScanner implements StringCallback {
    Context context;
    Activity activity;

    public MediaScanner(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onResult(String result) {
        MediaScannerConnection.scanFile(this.context, new String[]{result}, null, null);
    }
}
