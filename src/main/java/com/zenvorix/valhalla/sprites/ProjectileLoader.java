/*
 * Verifies and loads projectile definitions from the internal sprites/projectiles directory.
 * loadProjectiles joins the default_stats.json text of the listed projectile folders in sorted
 * name order, compares its GameMap.hash with a fixed value and throws PoolException on a mismatch.
 * It then gives every subdirectory a short id counting up from 2000 in name order. Only afterwards
 * does it call loadProjectile for each folder, which needs those ids to store a ProjectileSprite
 * pairing the folder's PNG texture with a Projectile holding its stats.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.pool.PoolException;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectileLoader {
	
	private static final String logTag = "d";

	/**
	 * Only these folders enter the hash, while ids and sprites are made for every subdirectory.
	 */
	private static final List<String> projectileNames = new ArrayList<String>();

	static {
		projectileNames.add("death");
		projectileNames.add("eyebullet");
		projectileNames.add("rocket");
	}

	public Map<Short, ProjectileSprite> projectiles = new HashMap<Short, ProjectileSprite>();
	private Map<Short, String> namesById = new HashMap<Short, String>();
	public Map<String, Short> idByName = new HashMap<String, Short>();

	public final void loadProjectiles() throws PoolException {
		FileHandle dirHandle, projectileDirHandle;
		dirHandle = Gdx.files.internal("sprites/projectiles/");
	
		StringBuilder jsonStringBuilder = new StringBuilder();
	
		int i;
	
		List<String> names2 = new ArrayList<String>();
	
		Map<String, FileHandle> stats = new HashMap<String, FileHandle>();
	
		FileHandle[] list = dirHandle.list();
	
		for (FileHandle folderFile : list) {
	
			if (projectileNames.contains(folderFile.nameWithoutExtension())) {
	
				for (FileHandle f : folderFile.list()) {
					if ("default_stats.json".equals(f.name())) {
	
						names2.add(folderFile.nameWithoutExtension());
						stats.put(folderFile.nameWithoutExtension(), f);
						
					}
				}
			}
		}
	
		// Sorting makes the hash independent of the directory listing order.
		Collections.sort(names2);
	
		for (String name : names2) {
			projectileDirHandle = stats.get(name);
	
			try {
	
				String json = EnemyLoader.readText(projectileDirHandle);
	
				jsonStringBuilder.append(json);
	
			} catch (IOException ex) {
	
				ex.printStackTrace();
	
			}
	
		}
	
		String jsonString = jsonStringBuilder.toString();
	
		String actualHash = GameMap.hash(jsonString);
	
		Gdx.app.debug(logTag, "hash: projetiles " + actualHash + ": " + jsonString);
	
		String calculatedHash = "2d86ab8f184052bd8972382c40b0862d";
	
		// the projectile stats must match the hash of the stats files shipped in sprites/projectiles
		if (!actualHash.equals(calculatedHash)) {
	
			throw new PoolException("invalid projectiles");
		}
		
		FileHandle dirHandle2 = Gdx.files.internal("sprites/projectiles/");
	
		List<String> names3 = new ArrayList<String>();
		for (FileHandle projectileFolder : dirHandle2.list()) {
			if (projectileFolder.isDirectory()) {
				names3.add(projectileFolder.nameWithoutExtension());
	
			}
		}
		Collections.sort(names3);
	
		for (i = 0; i < names3.size(); i++) {
			// For sorted folders death, eyebullet and rocket this gives 2000, 2001 and 2002.
			short id = (short) ((short) i + 2000);
			idByName.put(names3.get(i), Short.valueOf(id));
			namesById.put(Short.valueOf(id), names3.get(i));
		}
		// Ids for all folders exist before any projectile is loaded, since loadProjectile looks up
		// its own id in idByName.
		for (FileHandle folder : dirHandle2.list()) {
			if (folder.isDirectory()) {
				loadProjectile(folder);
			}
		}
	}

	private void loadProjectile(FileHandle folder) {
		Projectile proj = new Projectile();
		// Defaults kept when the folder has no default_stats.json; 0.3125 equals 5 times the
		// 0.0625 scale applied to sizes below.
		proj.speed = 5;
		proj.setSize(0.3125f, 0.3125f);
		String name = folder.nameWithoutExtension();
		short id = idByName.get(name).shortValue();
		FileHandle[] fileList = folder.list();
		TextureRegion region = null;
		for (FileHandle file : fileList) {
			if ("default_stats.json".equals(file.name())) {
				BufferedReader reader = new BufferedReader(file.reader());
				StringBuilder builder = new StringBuilder();
				try {
					String line ;
					while( (line = reader.readLine()) != null)
					{
							builder.append(line);
					}

					String json = builder.toString();

					JsonReader reader1 = new JsonReader();

					JsonValue json2 = reader1.parse(json);

					// damage, width and height are required, while distance is optional and stays
					// -1 when absent.
					int damage = json2.getInt("damage");
					float width = json2.getFloat("width");
					float height = json2.getFloat("height");
					float distance = -1;
					if (json2.has("distance"))
					{
						distance = json2.getFloat("distance");
					}
					proj.speed = damage;
					// Width and height are multiplied by 0.0625, so a width of 8 becomes 0.5.
					proj.getSize().set(width * 0.0625f, height * 0.0625f);
					// Only a positive distance sets the origin, so zero or a negative value
					// behaves like an absent key.
					if (distance > 0)
					{
						proj.setOrigin(new Vector2(distance, distance));
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			} else if (file.extension().equals("png")) {
				// Any file with the png extension becomes the texture; if there are several, the
				// one listed last wins.
				region = new TextureRegion(new Texture(file));
			}
		}

		// A folder without a PNG aborts loading with IllegalStateException, even after its stats
		// were parsed.
		if (region == null) {
			throw new IllegalStateException("Projectile config must have a PNG texture in directory!");
		}
		ProjectileSprite sprite = new ProjectileSprite(region, name, proj);
		projectiles.put(id, sprite);
	}
}
