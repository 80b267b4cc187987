package com.zenvorix.valhalla.world.collision;

/**
 * 物理运动的常数对象
 */
public final class PhysicsConstants {

    /* 重力加速常量 */
    public static float gravity = 0.015f;

    /* 一个模拟步长，与 gravity 相同 */
    public static final float TIME_STEP = 0.015f;
}
