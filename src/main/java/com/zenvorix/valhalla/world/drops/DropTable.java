/*
 * Holds the drop entries that DropSpawner rolls through in list order.
 */
package com.zenvorix.valhalla.world.drops;

import java.util.ArrayList;
import java.util.List;

public final class DropTable {
    public List<DropEntry> entries = new ArrayList<>();
}
