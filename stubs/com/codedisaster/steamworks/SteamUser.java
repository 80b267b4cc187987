// Stand-in for the Steam client and its steamworks4j binding: the one user logged in to this client.
package com.codedisaster.steamworks;

public class SteamUser {
    static final SteamID LOCAL_USER = new SteamID(1);

    public SteamUser(SteamUserCallback callback) {
    }

    public SteamID getSteamID() {
        return LOCAL_USER;
    }
}
