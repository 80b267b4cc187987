// Stand-in for the Steam client and its steamworks4j binding: only the type a callback names.
package com.codedisaster.steamworks;

public class SteamAuth {
    public enum AuthSessionResponse {
        OK
    }
}
