/*
 * Holds one character's name, offset, animations keyed by short id and optional death sound, and
 * orders instances by name, which is how the loaders sort sprites before assigning ids.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

public final class FighterSprites implements Comparable {

	@Override
	public final int compareTo(Object arg0) {
		FighterSprites other = (FighterSprites) arg0;
		return name.compareTo(other.name);
	}

	public final String name;
	public final float offset;
	public final Map<Short, Animation<TextureRegion>> animations;
	/**
	 * Package-private; set by FighterLoader.loadFighter and null when the folder has no death.wav.
	 */
	Sound sound;

	public FighterSprites(String name, float offset) {
		this.name = name;
		this.offset = offset;
		this.animations = new HashMap<Short, Animation<TextureRegion>>();
	}

}
