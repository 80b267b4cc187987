/*
 * Callback through which a map list item reports being chosen.
 */
package com.zenvorix.valhalla.setup;

public interface SelectionListener {
    public void onSelected(MapListItem item);
}
