/*
 * Sound manager whose playback, looping, music and volume methods all do nothing, and which maps
 * every sound name to id 100.
 */
package com.zenvorix.valhalla.scenario.basic;

import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.sound.music.NamedMusic;

public final class NullGameListener extends SoundManager {
    @Override
    public final short getSoundId(final String name) {
        // The same id comes back for any name, null included, since the argument is never read.
        return 100;
    }

    @Override
    public final void playLoop() {}

    @Override
    public final void setMusicVolume(final float volume) {}

    @Override
    public final void playMusicTrack(final int trackIndex) {}

    @Override
    public final void playMusic(final NamedMusic track) {}

    @Override
    public final void playSound(final short sound) {}

    @Override
    public final void playSoundWithVolume(final short sound, final float volume) {}

    @Override
    public final void stopLoop() {}

    @Override
    public final void setSoundVolume(final float volume) {}

    @Override
    public final void pauseMusic() {}
}
