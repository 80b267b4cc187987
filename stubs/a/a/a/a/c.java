// Plain stand-in for the crash-reporting service's start call (obfuscated name): it reports nothing.
package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c {
    public static void a(Context context, Crashlytics kit) {
    }
}
