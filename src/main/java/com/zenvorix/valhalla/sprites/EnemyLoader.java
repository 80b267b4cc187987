/*
 * Verifies and loads enemy definitions from the internal sprites/enemies directory. loadEnemies
 * first collects the default_stats.json of each folder whose name is in the fixed enemy list. It
 * joins their text in sorted name order, compares the GameMap.hash of the result with a fixed
 * value and throws PoolException on a mismatch. Only after that check does it load every folder's
 * sprites through FighterLoader.loadFighter and its stats through loadStats. The three public maps
 * then share negative short ids assigned in name order, and each enemy's sound is registered in
 * the SoundManager under the same id.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.pool.PoolException;
import com.zenvorix.valhalla.sound.SoundManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnemyLoader {

	private static final String logTag = "a";

	/**
	 * Only folders named here take part in the hash check; the sprite loading loop further down
	 * reads every folder in the directory regardless.
	 */
	private static final List<String> enemyNames = new ArrayList<String>();
	static {
		enemyNames.add("BARON");
		enemyNames.add("FLOATINGEYE");
		enemyNames.add("GHOSTMONSTER");
		enemyNames.add("PINKY");
		enemyNames.add("PUNKZOMBIE");
		enemyNames.add("RABBIT");
		enemyNames.add("SKULLWORM");
		enemyNames.add("TAUR");
		enemyNames.add("XENOCIUM");
		enemyNames.add("ZOMBIE");
	}

	public final Map<Short, FighterSprites> spritesById = new HashMap<Short, FighterSprites>();
	public final Map<String, Short> idByName = new HashMap<String, Short>();
	public final Map<String, PlayerCharacter> statsByName = new HashMap<String, PlayerCharacter>();

	public final void loadEnemies(SoundManager soundManager) throws PoolException {

		FileHandle dirHandle = Gdx.files.internal("sprites/enemies");
		FileHandle properFolder;

		StringBuilder jsonStringBuilder = new StringBuilder();

		int i;

		List<String> names2 = new ArrayList<String>();
		Map<String, FileHandle> stats = new HashMap<String, FileHandle>();

		FileHandle[] list = dirHandle.list();

		for (FileHandle folderFile : list) {

			if (enemyNames.contains(folderFile.nameWithoutExtension())) {

				for (FileHandle f : folderFile.list()) {

					if ("default_stats.json".equals(f.name())) {

						names2.add(folderFile.nameWithoutExtension());
						stats.put(folderFile.nameWithoutExtension(), f);

					}

				}

			}

		}

		// Sorting fixes the concatenation order, so the hash does not depend on the order in which
		// the platform lists the directory.
		Collections.sort(names2);

		for (String name : names2) {

			properFolder = stats.get(name);

			try {

				// readText drops line breaks, so the hash covers each file's lines joined end to
				// end; a file that fails to read is printed and left out of the hashed text.
				String json = readText(properFolder);

				jsonStringBuilder.append(json);

			} catch (IOException ex) {

				ex.printStackTrace();

			}

		}

		String jsonString = jsonStringBuilder.toString();

		String actualHash = GameMap.hash(jsonString);

		Gdx.app.debug(logTag, "hash: enemigso " + actualHash + ": " + jsonString);

		String calculatedHash = "2d97acb8c1da7aea6da835fe7a993674";

		// the enemy stats must match the hash of the stats files shipped in sprites/enemies
		if (!actualHash.equals(calculatedHash)) {

			throw new PoolException("invalid enemies");
		}

		FileHandle dirHandle2 = Gdx.files.internal("sprites/enemies");

		List<FighterSprites> names = new ArrayList<FighterSprites>();
		// Every subfolder is loaded here, not only the listed names, and loadStats fills
		// statsByName for each folder that holds a default_stats.json.
		for (FileHandle folder : dirHandle2.list()) {
			FighterSprites sprite = FighterLoader.loadFighter(folder);
			names.add(sprite);
			loadStats(sprite, folder);
		}
		// FighterSprites compare by name, so the ids below follow alphabetical folder order.
		Collections.sort(names);

		for (i = 0; i < names.size(); i++) {
			// Ids count down from -100: with sorted names BARON then FLOATINGEYE, BARON gets -100
			// and FLOATINGEYE gets -101.
			short id = (short) (-100 - i);

			FighterSprites fighterSprites = names.get(i);

			idByName.put(fighterSprites.name, id);

			if (fighterSprites.sound != null) {
				soundManager.soundsById.put(id, fighterSprites.sound);
			}

			spritesById.put(id, fighterSprites);
			// Relies on loadStats, in the loop above, having stored stats under this same name.
			statsByName.get(names.get(i).name).setIconId(id);
		}

	}

	/**
	 * Reads the file line by line and joins the lines with no separator, so line breaks are lost;
	 * the reader is closed even when reading throws.
	 */
	public static String readText(FileHandle file) throws IOException {

		BufferedReader fileReader = new BufferedReader(file.reader());
		String line = null;

		StringBuilder builder = new StringBuilder();

		try {
			while ((line = fileReader.readLine()) != null) {
				builder.append(line);
			}
		} finally {
			fileReader.close();
		}

		return builder.toString();
	}

	/**
	 * Parses the folder's default_stats.json into a new PlayerCharacter stored under the sprite's
	 * name; a read failure is printed and adds no entry.
	 */
	private void loadStats(FighterSprites sprite, FileHandle folderHandle) {
		for (FileHandle file : folderHandle.list()) {

			if ("default_stats.json".equals(file.name())) {

				try {
					String json = readText(file);

					JsonReader reader1 = new JsonReader();

					JsonValue json2 = reader1.parse(json);

					// All four keys must be present, since JsonValue's getInt and getFloat throw
					// on a missing key and nothing here catches that.
					int damage = json2.getInt("damage");
					int health = json2.getInt("health");
					int points = json2.getInt("points");
					float speed = json2.getFloat("speed");

					PlayerCharacter characterStats = new PlayerCharacter();

					characterStats.walkSpeed = damage;
					characterStats.respawnX = health;
					characterStats.variant = points;
					characterStats.runSpeed = speed;

					statsByName.put(sprite.name, characterStats);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
