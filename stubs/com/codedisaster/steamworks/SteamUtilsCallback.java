// Stand-in for the Steam client and its steamworks4j binding: the callbacks the game implements.
package com.codedisaster.steamworks;

public interface SteamUtilsCallback {
    void onSteamShutdown();
}
