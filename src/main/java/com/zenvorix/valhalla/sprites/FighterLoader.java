/*
 * Builds FighterSprites from per-character folders of internal sprite directories. loadFighter
 * reads one folder: a .pack texture atlas, optional orientation, frame duration and offset text
 * files, and an optional death.wav. It then fills the sprite's animation map through
 * loadAnimation, requiring idle, jump, run and dying and falling back to idle for the two fidget
 * animations. loadFighters applies it to every folder under sprites/fighters and numbers the
 * results 0, 1, 2 in name order, which getFighter and getIndex look up by name; EnemyLoader calls
 * loadFighter directly for its own folders.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FighterLoader {
	
	private static final String logTag = "b";

	/**
	 * Filled only by loadFighters, which must run before getFighter or getIndex can find anything.
	 */
	public final Map<Integer, FighterSprites> fighters = new HashMap<Integer, FighterSprites>();
	private final Map<String, Integer> indexByName = new HashMap<String, Integer>();

	public final void loadFighters() {
		FileHandle dirHandle = Gdx.files.internal("sprites/fighters");
		List<FighterSprites> names = new ArrayList<FighterSprites>();
		FileHandle[] list = dirHandle.list();
		for (FileHandle folder : list) {
			FighterSprites sprites = loadFighter(folder);
			names.add(sprites);
		}
		Collections.sort(names);
		
		for (FighterSprites sprite : names) {
			// fighters.size() before the put is the next free index, so the first sorted name gets
			// 0 and the second 1, and indexByName always agrees with fighters.
			indexByName.put(sprite.name, Integer.valueOf(fighters.size()));
			fighters.put(fighters.size(), sprite);
		}
	}
	
	/**
	 * Returns null for a name that loadFighters did not index.
	 */
	public final FighterSprites getFighter(String characterName)
	{
		Integer index = indexByName.get(characterName);
		if (index != null)
		{
			return fighters.get(index);
		}
		else
		{
			return null;
		}
	}

	public static FighterSprites loadFighter(FileHandle folder) {
		FileHandle[] fileList = folder.list();
		TextureAtlas textureAtlas = null;
		float offset = 0;
		Sound deathSound = null;
		boolean directionRight = true;

		// Seconds per frame used when there is no frameduration.txt or its first line fails to
		// parse.
		float frameDuration = 0.09f;

		for (FileHandle file : fileList) {
			// If a folder holds several .pack files, the one listed last is used.
			if ("pack".equals(file.extension())) {
				textureAtlas = new TextureAtlas(Gdx.files.internal(file.path()));
			}

			if ("orientation.txt".equals(file.name())) {
				BufferedReader reader = new BufferedReader(file.reader());
				try {

					// Only a first line of exactly left marks art drawn facing left; any other
					// line, or an empty file, means facing right.
					if ("left".equals(reader.readLine())) {

						directionRight = false;

					} else {

						directionRight = true;
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(reader);
				}

			}

			if ("frameduration.txt".equals(file.name())) {
				BufferedReader reader = new BufferedReader(file.reader());

				try {
					String line = reader.readLine();
					// Float.valueOf throws before the assignment on a bad or missing line, so the
					// earlier value stays; the exception is printed, not rethrown.
					frameDuration = Float.valueOf(line);

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(reader);
				}
			}

			if ("offset.txt".equals(file.name())) {

				BufferedReader reader = new BufferedReader(file.reader());
				try {
					String line = reader.readLine();
					offset = Float.valueOf(line);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(reader);
				}
			}

			if ("death.wav".equals(file.name())) {
				deathSound = Gdx.audio.newSound(Gdx.files.internal(file.path()));
			}
		}
		// The folder name becomes the sprite name, which is also the sort and lookup key.
		FighterSprites fighterSprites = new FighterSprites(folder.nameWithoutExtension(), offset);
		// Each animation is stored under two keys, one per facing; missing any of the four
		// required animations aborts with IllegalStateException.
		if (!loadAnimation(textureAtlas, "idle", directionRight, (short) 14, (short) 15, fighterSprites, frameDuration)) {
			throw new IllegalStateException("must have idle animation " + fighterSprites.name);
		}
		if (!loadAnimation(textureAtlas, "jump", directionRight,
				(short) 18, (short) 19,
				fighterSprites, frameDuration)) {
			throw new IllegalStateException("must have jump animation " + fighterSprites.name);
		}
		if (!loadAnimation(textureAtlas, "run", directionRight, (short) 12,
				(short) 13, fighterSprites, frameDuration)) {
			throw new IllegalStateException("must have run animation " + fighterSprites.name);
		}
		if (!loadAnimation(textureAtlas, "dying", directionRight, (short) 16, (short) 17,
				fighterSprites, frameDuration)) {
			throw new IllegalStateException("must have dying animation " + fighterSprites.name);
		}

		// fidget animations are optional and fall back to idle
		if (!loadAnimation(textureAtlas, "fidget", directionRight, (short) 21,
				(short) 20, fighterSprites, frameDuration)) {
			fighterSprites.animations.put(Short.valueOf((short) 21),
					fighterSprites.animations.get((short) 14));
			fighterSprites.animations.put(Short.valueOf((short) 20),
					fighterSprites.animations.get((short) 15));
		}
		if (!loadAnimation(textureAtlas, "fidgetrepeat", directionRight,
				(short) 23,
				(short) 22, fighterSprites, frameDuration)) {
			fighterSprites.animations.put(Short.valueOf((short) 23),
					fighterSprites.animations.get((short) 14));
			fighterSprites.animations.put(Short.valueOf((short) 22),
					fighterSprites.animations.get((short) 15));
		}

		fighterSprites.sound = deathSound;
		return fighterSprites;
	}

	/**
	 * Collects atlas regions named animationName plus 1, 2, 3 until the first missing number:
	 * idle1, idle2, idle3 with no idle4 gives three frames, and any idle5 is ignored. Returns
	 * false if even the first frame is absent.
	 */
	private static boolean loadAnimation(TextureAtlas textureAtlas, String animationName, boolean isRight,
			short animationIndex0, short animationIndex1, FighterSprites fighterSprites, float frameRate) {
		List<TextureRegion> animations = new ArrayList<TextureRegion>();
		int frameNumber = 1;

		while (true) {
			TextureAtlas.AtlasRegion findRegion = textureAtlas.findRegion(animationName + frameNumber);
			if (findRegion != null) {
				animations.add(findRegion);
				frameNumber++;
			} else {
				break;
			}
		}

		if (animations.isEmpty()) {
			return false;
		}

		TextureRegion[] array = new TextureRegion[animations.size()];

		for (int j = 0; j < animations.size(); j++) {
			array[j] = animations.get(j);
		}

		// Unflipped frames go to animationIndex1 when the art faces right and to animationIndex0
		// when it faces left, with flipped copies in the other key, so animationIndex0 always ends
		// up facing left and animationIndex1 facing right.
		if (isRight) {
			fighterSprites.animations.put(animationIndex1, new Animation<TextureRegion>(frameRate, array));
			TextureRegion[] flippedarray = new TextureRegion[array.length];

			for (int j = 0; j < flippedarray.length; j++) {
				// Copying each region before flipping leaves the regions of the unflipped
				// animation unchanged.
				flippedarray[j] = new TextureRegion(array[j]);
				flippedarray[j].flip(true, false);
			}

			fighterSprites.animations.put(animationIndex0, new Animation<TextureRegion>(frameRate, flippedarray));
		} else {
			fighterSprites.animations.put(animationIndex0, new Animation<TextureRegion>(frameRate, array));
			TextureRegion[] flippedarray = new TextureRegion[array.length];

			for (int j = 0; j < flippedarray.length; j++) {
				flippedarray[j] = new TextureRegion(array[j]);
				flippedarray[j].flip(true, false);
			}

			fighterSprites.animations.put(animationIndex1, new Animation<TextureRegion>(frameRate, flippedarray));
		}
		return true;
	}

	/**
	 * Reads the skin entry from the DEFAULT_PREFERENCES store, falling back to a fixed name when
	 * it is unset.
	 */
	public static String getSkinName() {
		return Gdx.app.getPreferences("DEFAULT_PREFERENCES").getString("skin", "Surge");
	}

	/**
	 * Returns null for an unknown name, as getFighter does.
	 */
	public final Integer getIndex(String characterName) {
		return indexByName.get(characterName);

	}

}
