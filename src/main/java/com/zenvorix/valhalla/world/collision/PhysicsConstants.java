package com.zenvorix.valhalla.world.collision;

/**
 * 物理运动的常数对象
 */
public final class PhysicsConstants {

    /* 重力加速常量 */
    public static float gravity = 0.015f;
}
