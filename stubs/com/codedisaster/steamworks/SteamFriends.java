// Stand-in for the Steam client and its steamworks4j binding: the local user's persona name, which
// starts as the system's user name and lives as long as the process.
package com.codedisaster.steamworks;

public class SteamFriends {
    public enum PersonaChange {
        Name
    }

    private static volatile String personaName = System.getProperty("user.name");
    private final SteamFriendsCallback callback;

    public SteamFriends(SteamFriendsCallback callback) {
        this.callback = callback;
    }

    public String getPersonaName() {
        return personaName;
    }

    public void setPersonaName(String name) {
        personaName = name;
        SteamAPI.post(() -> callback.onSetPersonaNameResponse(true, true, SteamResult.OK));
    }
}
