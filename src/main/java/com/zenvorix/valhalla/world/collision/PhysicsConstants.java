package com.zenvorix.valhalla.world.collision;

/**
 * 物理运动的常数对象
 */
public final class PhysicsConstants {

    /* 一个模拟步长，单位为秒 */
    public static final float TIME_STEP = 0.015f;
}
