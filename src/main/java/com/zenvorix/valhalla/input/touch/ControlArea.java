/*
 * Which on-screen control a touch started in: movement stick or weapon wheel.
 */
package com.zenvorix.valhalla.input.touch;

enum ControlArea
{
    MOVEMENT_CONTROL,
    WEAPON_CONTROL
}
