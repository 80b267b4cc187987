// Plain stand-in for the crash-reporting kit that AndroidLauncher hands to the service: it holds nothing.
package com.crashlytics.android;

public class Crashlytics {
}
