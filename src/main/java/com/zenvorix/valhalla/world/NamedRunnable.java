package com.zenvorix.valhalla.world;

/**
 * Extends runnable by adding name to the tasks
 */
public abstract class NamedRunnable implements Runnable {
    /**
     * Name of the task
     */
    private String name;


    /**
     * Subclasses still have to supply run(). The name is only stored here.
     */
    public NamedRunnable(String name) {
        this.name = name;
    }
}
