package com.zenvorix.valhalla.world.collision;

/**
 * 获取实体移动速度的抽象方法
 */
public interface SpeedProvider {
    /**
     * Movement speed of the entity, as a float.
     */
    public float getSpeed();
}
