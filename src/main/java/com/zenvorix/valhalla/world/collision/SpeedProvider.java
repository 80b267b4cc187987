package com.zenvorix.valhalla.world.collision;

/**
 * 获取模拟时间的抽象方法
 */
public interface SpeedProvider {
    /**
     * Simulation time in seconds: the clock of the world that provides it.
     */
    public float getSimulationTime();
}
