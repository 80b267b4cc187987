/*
 * Lets the finder ask its owner to rebuild without knowing its type.
 */
package com.zenvorix.valhalla.ui.serverlist;

public interface Refreshable {
   void refresh();
}
