/*
 * Declares callbacks for music volume and for previewing, resetting or applying settings.
 */
package com.zenvorix.valhalla.screen.game;

public interface VolumeListener {
    void setMusicVolume(float volume);
    void previewSettings();
    void resetSettings();
    void applySettings();
}
