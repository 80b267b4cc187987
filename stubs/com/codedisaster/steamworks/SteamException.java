// Stand-in for the Steam client and its steamworks4j binding: the binding's checked exception.
package com.codedisaster.steamworks;

public class SteamException extends Exception {
    public SteamException(String message) {
        super(message);
    }
}
