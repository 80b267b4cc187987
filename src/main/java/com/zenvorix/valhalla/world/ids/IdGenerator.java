/*
 * Hands out int ids from one shared counter that starts at Integer.MIN_VALUE, steps by one, and
 * wraps from Integer.MAX_VALUE back to Integer.MIN_VALUE.
 */
package com.zenvorix.valhalla.world.ids;

public final class IdGenerator {
    private static IdGenerator instance = new IdGenerator();
    private int counter = Integer.MIN_VALUE;

    private IdGenerator() {}

    public static int nextId() {
        int id = instance.counter;
        if (instance.counter < Integer.MAX_VALUE) {
            instance.counter += 1;
        } else {
            instance.counter = Integer.MIN_VALUE;
        }
        return id;
    }
}
