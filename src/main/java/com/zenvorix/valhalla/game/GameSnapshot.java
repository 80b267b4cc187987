/*
 * Holds a pooled deep copy of the world state: players and player characters in one list, world
 * objects by sprite id, projectile groups by group id, sounds, counters, tallies and extra values.
 * init fills the snapshot by obtaining one object from the matching pool for each source sound,
 * world object, player and projectile and copying into it, while copyFrom sends another snapshot's
 * contents through init. init only adds to the current collections and never clears them, so an
 * instance must be reset before it is filled again. reset empties the collections and restores the
 * round id and game time markers so the instance can return to a Pool; it hands none of the pooled
 * copies back to their pools.
 */
package com.zenvorix.valhalla.game;

import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.WorldObjectPools;
import com.zenvorix.valhalla.pool.AiFighterPool;
import com.zenvorix.valhalla.pool.FighterPool;
import com.zenvorix.valhalla.pool.ObjectPool;
import com.zenvorix.valhalla.world.SoundWithPosition;
import com.zenvorix.valhalla.world.objects.Coin;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.FloatingText;
import com.zenvorix.valhalla.world.objects.Icon;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.Explosion;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.server.ServerObject;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pooled copy of the world state: players, grouped objects, world objects, sounds and counters
 */
public class GameSnapshot implements Pool.Poolable {
	
	private static final String TAG = "i";
	
	public Map<Integer, Integer> extraValues;
	public float gameTime;
	public int roundId;
	/** holds characters and playerCharacters */
	public List<Player2> objects;
	/**
	 * Maps a group id to that group's projectile copies keyed by sprite id; each inner map is
	 * obtained from the map pool in init.
	 */
	public Map<Integer, Map<Integer, Projectile>> enemyGroups;
	/**
	 * World object copies keyed by sprite id; two source objects with the same sprite id leave
	 * only the later copy.
	 */
	public Map<Integer, WorldObject> objectsById;
	public Map<Integer, Integer> counters;
	public Map<Integer, Integer> tallies;
	
	public final List<SoundWithPosition> sounds;
	
	public GameSnapshot() {
		// -1 marks a snapshot that has not been filled; init overwrites it and reset restores it.
		roundId = -1;
		extraValues = new HashMap<>();
		objects = new ArrayList<>();
		enemyGroups = new HashMap<>();
		objectsById = new HashMap<>();
		counters = new HashMap<>();
		tallies = new HashMap<>();
		
		sounds = new ArrayList<>();
	}
	
	/**
	 * copies the contents of another snapshot into this one using the given pools
	 */
	public final void copyFrom(final GameSnapshot other, final FighterPool fighterPool, final ObjectPool<Projectile> projectilePool, final ObjectPool<Map<Integer, Projectile>> enemiesMapPool, final ObjectPool<SoundWithPosition> soundPool, final ObjectPool<Creature> creaturePool, final ObjectPool<Explosion> projectilePool2, final ObjectPool<Coin> coinPool, final ObjectPool<ServerObject> serverObjectPool, final ObjectPool<FloatingText> floatingTextPool, final ObjectPool<Icon> iconPool, final ObjectPool<WeaponObject> weaponPool, final ObjectPool<Collectible> collectiblePool) {
		// Every entry of other.objects, including any player characters, is copied through
		// fighterPool and copyPlayerFrom, because inPlayers is null here; no sound ids are counted
		// and no AI pool is needed.
		init(other.objects, null, other.objectsById, other.enemyGroups, other.gameTime, other.counters, other.tallies, other.sounds, null, other.roundId, other.extraValues, fighterPool, projectilePool, enemiesMapPool, soundPool, creaturePool, projectilePool2, coinPool, serverObjectPool, floatingTextPool, iconPool, weaponPool, collectiblePool, null);
	}
	
	/**
	 * copies the given players, player characters, world objects, groups, sounds and counters into this snapshot;
	 * when bySoundId is given, the occurrences of each sound id are counted in it
	 */
	public final void init(final List<Player2> players, final List<PlayerCharacter> inPlayers, final Map<Integer, WorldObject> worldObjects, final Map<Integer, Map<Integer, Projectile>> byGroups, final float gameTime, final Map<Integer, Integer> inCounters, final Map<Integer, Integer> inTallies, final List<SoundWithPosition> inSounds, final Map<Integer, Integer> bySoundId, final int roundId, final Map<Integer, Integer> extraValues, final FighterPool fighterPool, final ObjectPool<Projectile> projectilePool, final ObjectPool<Map<Integer, Projectile>> enemiesMapPool, final ObjectPool<SoundWithPosition> soundPool, final ObjectPool<Creature> creaturePool, final ObjectPool<Explosion> projectilePool2, final ObjectPool<Coin> coinPool, final ObjectPool<ServerObject> serverObjectPool, final ObjectPool<FloatingText> floatingTextPool, final ObjectPool<Icon> iconPool, final ObjectPool<WeaponObject> weaponPool, final ObjectPool<Collectible> collectiblePool, final AiFighterPool aiFighterPool) {
		this.gameTime = gameTime;
		this.roundId = roundId;
		// Merges into the existing map; a key present on both sides takes the incoming value, and
		// a null argument fails here before any copying.
		this.extraValues.putAll(extraValues);
		
		for (final SoundWithPosition sound : inSounds) {
			final SoundWithPosition soundWithPosition = soundPool.obtain();
			soundWithPosition.init(sound);
			sounds.add(soundWithPosition);
			
			// Counts are added on top of what the caller's map already holds; sounds with ids 3, 3
			// and 5 on an empty map leave {3=2, 5=1}.
			if (bySoundId != null) {
				Integer count = bySoundId.get(sound.getId());
				count = count == null ? 1 : count + 1;
				bySoundId.put(sound.getId(), count);
			}
		}
		
		for (final WorldObject worldObject : worldObjects.values()) {
			final WorldObject worldObjectCopy = WorldObjectPools.copyObject(worldObject, creaturePool, projectilePool2, coinPool, serverObjectPool, floatingTextPool, iconPool, weaponPool, collectiblePool);
			this.objectsById.put(worldObjectCopy.getSpriteId(), worldObjectCopy);
		}
		
		for (final Player2 player : players) {
			// The fighter pool must hand out Player2 instances, or this cast throws
			// ClassCastException.
			final Player2 playerCopy = (Player2) fighterPool.obtain();
			playerCopy.copyPlayerFrom(player, weaponPool, creaturePool);
			
			objects.add(playerCopy);
		}
		
		// aiFighterPool is only touched inside this branch, so it may be null whenever inPlayers
		// is null.
		if (inPlayers != null) {
			for (final PlayerCharacter ai : inPlayers) {
				final PlayerCharacter playerCopy = (PlayerCharacter) aiFighterPool.obtain();
				playerCopy.copyCharacterFrom(ai, weaponPool, creaturePool);
				
				objects.add(playerCopy);
			}
		}
		
		for (final Integer byGroupId : byGroups.keySet()) {
			final Map<Integer, Projectile> projectiles = enemiesMapPool.obtain();
			
			for (final Projectile projectile : byGroups.get(byGroupId).values()) {
				final Projectile projectileCopy = projectilePool.obtain();
				projectileCopy.copyFrom(projectile);
				
				projectiles.put(projectileCopy.getSpriteId(), projectileCopy);
			}
			
			this.enemyGroups.put(byGroupId, projectiles);
		}
		
		for (final Integer counter : inCounters.keySet()) {
			this.counters.put(counter, inCounters.get(counter));
		}
		
		for (final Integer tally : inTallies.keySet()) {
			this.tallies.put(tally, inTallies.get(tally));
		}
	}
	
	@Override
	public void reset() {
		objects.clear();
		enemyGroups.clear();
		objectsById.clear();
		// -99 marks a reset snapshot, while a newly constructed one starts at 0.
		gameTime = -99f;
		counters.clear();
		tallies.clear();
		
		sounds.clear();
		
		roundId = -1;
		
		extraValues.clear();
	}
}
