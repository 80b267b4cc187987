/*
 * Receives the address of the server row the user clicked.
 */
package com.zenvorix.valhalla.ui.serverlist;

public interface ServerSelectListener {
   void onServerSelected(String serverAddress);
}
