/*
 * Empty marker interface; KeyShortcuts holds a field of this type.
 */
package com.zenvorix.valhalla.hud;

public interface HudMarker {

}
