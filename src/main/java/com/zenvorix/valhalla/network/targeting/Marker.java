/*
 * Declares an empty final class; TargetState keeps one instance in a field.
 */
package com.zenvorix.valhalla.network.targeting;

public final class Marker {
}
