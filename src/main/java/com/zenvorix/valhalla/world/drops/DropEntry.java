/*
 * Pairs a drop chance, in percent, with the item id that DropSpawner looks up.
 */
package com.zenvorix.valhalla.world.drops;

public final class DropEntry {
    public float chance;
    public String itemId;

    public DropEntry(final float chance, final String itemId) {
        this.chance = chance;
        this.itemId = itemId;
    }
}
