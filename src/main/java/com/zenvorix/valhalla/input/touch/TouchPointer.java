/*
 * Per-pointer record of the control a touch started in and its event timestamps.
 */
package com.zenvorix.valhalla.input.touch;

final class TouchPointer
{
    ControlArea control;
    long updateTime;
    long startTime;
}
