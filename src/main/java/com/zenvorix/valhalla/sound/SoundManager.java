/*
 * Loads and plays game audio through libGDX. Sound effects are registered by numeric id, named
 * music tracks are kept by index, and one looping effect can be started, resumed and stopped.
 * soundIdsByName must be filled before loadSounds runs. Effects are scaled by soundVolume at play
 * time, while musicVolume is pushed to the current track when it changes or a track starts.
 */
package com.zenvorix.valhalla.sound;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.zenvorix.valhalla.sound.music.NamedMusic;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class SoundManager {
    private static final String logTag = "a";

    private NamedMusic currentMusic;
    public boolean inGameMusicEnabled;

    /**
     * Holds the id returned by the looping sound's loop call, or -1 while no loop is running.
     * playLoop and stopLoop use its sign to decide between starting, resuming and stopping.
     */
    private long currentLoopId = -1;

    public float soundVolume;
    public float musicVolume;

    public final Map<Short, Sound> soundsById = new HashMap<>();
    public final Map<Integer, NamedMusic> musicByIndex = new HashMap<>();
    public Map<String, Short> soundIdsByName = new HashMap<>();

    public static final List<String> SUPPORTED_EXTENSIONS = new ArrayList<>();

    static {
        SUPPORTED_EXTENSIONS.add("wav");
        SUPPORTED_EXTENSIONS.add("mp3");
    }

    /**
     * The track name is the hex MD5 digest of the whole file read as UTF-8 text, so two files with
     * identical bytes get the same name and are equal under NamedMusic.equals. A read failure is
     * printed and null is returned.
     */
    public static NamedMusic loadMusic(String path) {
        FileHandle fileHandle = Gdx.files.getFileHandle("" + "sound/music/" + path, Files.FileType.Internal);
        Music music = Gdx.audio.newMusic(fileHandle);
        if (music != null) {
            try {
                InputStream inputStream = fileHandle.read();
                StringWriter writer = new StringWriter();
                IOUtils.copy(inputStream, writer, "utf-8");
                String metaDataString = writer.toString();
                // the track's name is decoded from the file's contents
                String name = new String(Hex.encodeHex(DigestUtils.md5(StringUtils.getBytesUtf8(metaDataString))));
                return new NamedMusic(name, music);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final void loadSounds(FileHandle soundsDirectory) {
        for (FileHandle handle : soundsDirectory.list()) {
            if (SUPPORTED_EXTENSIONS.contains(handle.extension())) {
                Sound sound = Gdx.audio.newSound(handle);
                String nameWithoutExtension = handle.nameWithoutExtension();
                // Each supported file's base name must already map to an id. The Short found here
                // is unboxed, so a missing name stops loading with an exception.
                short soundId = soundIdsByName.get(nameWithoutExtension);
                Gdx.app.debug(logTag, "loaded sound: " + nameWithoutExtension + ": " + soundId);
                soundsById.put(soundId, sound);
            }
        }
    }

    /**
     * The first call starts looping the sound stored under id 59 and keeps its loop id. Later
     * calls resume that sound instead of starting a second instance.
     */
    public void playLoop() {
        if (currentLoopId < 0) {
            currentLoopId = soundsById.get((short) 59).loop();
        } else {
            soundsById.get((short) 59).resume();
        }
    }

    public void stopLoop() {
        if (currentLoopId >= 0) {
            soundsById.get((short) 59).stop();
            currentLoopId = -1;
        }
    }

    public void playMusicTrack(int index) {
        playMusic(musicByIndex.get(index));
    }

    /**
     * Tracks are matched by name. If the name matches but the delegate differs, playback moves to
     * the new delegate at the old position, so an old track at 42.5 seconds starts the new one at
     * 42.5. If the delegate is the same, the track is restarted only when it is not playing. A
     * different name stops the old track first, and null falls back to the track at index 1 if one
     * is stored.
     */
    public void playMusic(NamedMusic music) {
        if (music != null) {
            if (currentMusic != null) {
                if (currentMusic.equals(music)) {
                    NamedMusic oldMusic = currentMusic;
                    if (oldMusic.delegate != music.delegate) {
                        float oldMusicPosition = oldMusic.getPosition();
                        currentMusic = music;
                        oldMusic.stop();
                        currentMusic.setPosition(oldMusicPosition);
                        currentMusic.setLooping(true);
                        currentMusic.setVolume(musicVolume);
                        currentMusic.play();
                    } else if (!currentMusic.isPlaying()) {
                        currentMusic.setLooping(true);
                        currentMusic.setVolume(musicVolume);
                        currentMusic.play();
                    }
                    return;
                } else {
                    currentMusic.stop();
                }
            }
            currentMusic = music;
            currentMusic.setLooping(true);
            currentMusic.setVolume(musicVolume);
            currentMusic.play();
        } else {
            NamedMusic defaultMusic = musicByIndex.get(1);
            if (defaultMusic != null) {
                playMusic(defaultMusic);
            }
        }
    }

    public void pauseMusic() {
        if (currentMusic != null) {
            currentMusic.pause();
        }
    }

    public void setMusicVolume(final float musicVolume) {
        this.musicVolume = musicVolume;
        if (currentMusic != null) {
            currentMusic.setVolume(this.musicVolume);
        }
    }

    public void setSoundVolume(final float soundVolume) {
        this.soundVolume = soundVolume;
    }

    public void playSound(short soundId) {
        Sound sound = soundsById.get(soundId);
        if (sound != null) {
            sound.play(soundVolume);
        }
    }

    /**
     * Unlike playSound, the given volume is multiplied by soundVolume, so 0.5 with soundVolume 0.8
     * plays at 0.4. A negative id with no registered sound falls back to the sound under id 65.
     */
    public void playSoundWithVolume(short soundId, float volume) {
        Sound sound = soundsById.get(soundId);
        if (sound == null && soundId < 0) {
            sound = soundsById.get((short) 65);
        }
        if (sound != null) {
            sound.play(volume * this.soundVolume);
        }
    }

    /**
     * The lookup result is unboxed, so an unknown name throws instead of returning a default.
     */
    public short getSoundId(String name) {
        return soundIdsByName.get(name);
    }
}
