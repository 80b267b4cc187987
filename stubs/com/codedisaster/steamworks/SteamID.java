// Stand-in for the Steam client and its steamworks4j binding: a user's id.
package com.codedisaster.steamworks;

public class SteamID {
    private final int accountId;

    SteamID(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountID() {
        return accountId;
    }
}
