/*
 * Time and screen position of the latest release for one control area.
 */
package com.zenvorix.valhalla.input.touch;

final class TouchRelease
{
    long time;
    int x;
    int y;
}
