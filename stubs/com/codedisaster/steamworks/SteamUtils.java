// Stand-in for the Steam client and its steamworks4j binding: the running app's id.
package com.codedisaster.steamworks;

public class SteamUtils {
    static final int APP_ID = 480;

    public SteamUtils(SteamUtilsCallback callback) {
    }

    public int getAppID() {
        return APP_ID;
    }
}
