/*
 * Final class with no fields or methods.
 */
package com.zenvorix.valhalla.render;

public final class RenderHelper {
}
