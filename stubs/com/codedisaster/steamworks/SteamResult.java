// Stand-in for the Steam client and its steamworks4j binding: a call's outcome.
package com.codedisaster.steamworks;

public enum SteamResult {
    OK, Fail
}
