/*
 * Wraps a libGDX Music and forwards each playback call to it, adding a name used for equality.
 * SoundManager relies on this: two instances with the same name count as the same track even when
 * they wrap different delegates. That is what lets playMusic swap delegates while keeping the
 * playback position.
 */
package com.zenvorix.valhalla.sound.music;

import com.badlogic.gdx.audio.Music;

public final class NamedMusic implements Music {
    private final String name;
    public final Music delegate;

    public NamedMusic(String name, Music delegate) {
        this.name = name;
        this.delegate = delegate;
    }

    @Override
    public final void play() {
        delegate.play();
    }

    @Override
    public final void pause() {
        delegate.pause();
    }

    @Override
    public final void stop() {
        delegate.stop();
    }

    @Override
    public final boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public final void setLooping(boolean isLooping) {
        delegate.setLooping(isLooping);
    }

    @Override
    public final boolean isLooping() {
        return delegate.isLooping();
    }

    @Override
    public final void setVolume(float volume) {
        delegate.setVolume(volume);
    }

    @Override
    public final float getVolume() {
        return delegate.getVolume();
    }

    @Override
    public final void setPan(float pan, float volume) {
        delegate.setPan(pan, volume);
    }

    @Override
    public final void setPosition(float position) {
        delegate.setPosition(position);
    }

    @Override
    public final float getPosition() {
        return delegate.getPosition();
    }

    /**
     * dispose is the only forwarding method here that tolerates a null delegate.
     */
    @Override
    public final void dispose() {
        if (delegate != null) {
            delegate.dispose();
        }
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        delegate.setOnCompletionListener(listener);
    }

    /**
     * Two NamedMusic instances are equal when their names match. Any other object is compared by
     * Object identity.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof NamedMusic) {
            return ((NamedMusic) o).name.equals(name);
        }
        return super.equals(o);
    }
}
