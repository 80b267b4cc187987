/*
 * Receives the result of a background game connection attempt: success or the exception.
 */
package com.zenvorix.valhalla.client.join;

public abstract interface ConnectCallback
{
  public abstract void onConnected();

  public abstract void onConnectionError(Exception error);
}
