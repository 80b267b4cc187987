/*
 * Turns a Tiled map into spawners for a level. load first sorts the map's layers by name into
 * categories. It then reads them in a fixed order, because later categories look up what earlier
 * ones stored: shooting definitions come before the enemies that name them, and droppable
 * templates before the drop tables that reference them. Coins, enemies, triggers and item spawns
 * end up in gameObjects, while droppables and drop tables stay in their name-keyed maps.
 * Checkpoints and special coins are also recorded separately. Positions are divided by the public
 * unitScaleX and unitScaleY fields as load finds them, and reset clears all state between maps.
 */
package com.zenvorix.valhalla.game.a.coins;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.sprites.EnemyLoader;
import com.zenvorix.valhalla.sprites.ProjectileLoader;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.game.spawn.factory.EntitySpawner;
import com.zenvorix.valhalla.game.spawn.factory.GroundItemSpawner;
import com.zenvorix.valhalla.game.spawn.factory.ServerObjectSpawner;
import com.zenvorix.valhalla.game.spawn.factory.ShapeObjectSpawner;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.game.spawn.factory.ValueSpawner;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.world.spawn.SpawnRange;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.TimedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;
import com.zenvorix.valhalla.world.drops.DropEntry;
import com.zenvorix.valhalla.world.drops.DropTable;
import com.zenvorix.valhalla.world.objects.Collectible;
import com.zenvorix.valhalla.world.objects.ObjectTemplates;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.GameMapTriggerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapLoader {

    //XXXXXXXXXXXXXXXXXX global vars XXXXXXXXXXXXXXXXXXX

    public static List<String> pickupTypes = new ArrayList<String>();
    /**
     * Log tag for the Gdx.app debug and error calls below.
     */
    private static final String tag = MapLoader.class.getSimpleName();
    /**
     * Divisors that readPosition applies to every object's x and y; reset sets both to 0.
     */
    public float unitScaleX, unitScaleY;
    private MapObjectLoader itemSpawnLoader = new MapObjectLoader();
    /**
     * Shooting definitions by map object name, filled from the ai layers and copied into enemies
     * whose shooting property names one.
     */
    private Map<String, TimedActor> shootingDefs;
    private TriggerParser triggerParser;
    /**
     * Checkpoint trigger spawners keyed by the checkpoint_id read into targetId; a later
     * checkpoint with the same id replaces the earlier one here, but both stay in gameObjects.
     */
    public Map<Integer, ServerObjectSpawner> checkpoints;
    /**
     * Receives coinspecial spawners from loadCoins and coinspecial coins from createCoin, and at
     * the end of load is given the finished gameObjects, droppables and drop tables to count
     * drops.
     */
    public SpecialCoinManager coinManager;
    /**
     * Every coin built by createCoin passes through it, and the spawner keeps what it returns.
     */
    private CoinDeduplicator objectFactory;
    /**
     * Droppable spawners by map object name; these are templates that drop tables refer to by
     * name, and they are not placed in gameObjects.
     */
    public Map<String, SpawnFactory> droppablesByName;
    /**
     * Drop tables keyed by the drop object's name, each listing droppable names with an amount
     * capped at 100.
     */
    public Map<String, DropTable> dropTables;
    /**
     * Every spawner the level produces: item spawns, enemies, placed coins and triggers.
     */
    public List<SpawnFactory> gameObjects;

    //XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX


    static {
        // Fills the static pickupTypes list once, when the class loads, so every MapLoader
        // instance shares the same list.
        pickupTypes.add("machinegun");
        pickupTypes.add("rocketlauncher");
        pickupTypes.add("shotgun");
        pickupTypes.add("healthpack");
        pickupTypes.add("jetpack");
        pickupTypes.add("trigger");
        pickupTypes.add("enemy");
    }

    public MapLoader() {
        shootingDefs = new HashMap<String, TimedActor>();
        triggerParser = new TriggerParser();
        checkpoints = new HashMap<Integer, ServerObjectSpawner>();
        coinManager = new SpecialCoinManager();
        objectFactory = new CoinDeduplicator();
        droppablesByName = new HashMap<String, SpawnFactory>();
        dropTables = new HashMap<String, DropTable>();

        gameObjects = new ArrayList<SpawnFactory>();
    }

    /**
     * Empties every map and list and zeroes the unit scales so the loader can take another map;
     * the static pickupTypes list is left as it is.
     */
    public final void reset() {
        unitScaleX = unitScaleY = 0;
        gameObjects.clear();
        droppablesByName.clear();
        checkpoints.clear();
        shootingDefs.clear();
        dropTables.clear();
        objectFactory.clear();
        coinManager.reset();
    }

    public final void load(SpriteLibrary spriteLibrary, SoundManager sounds, TiledMap map) throws MapException {

        // A fresh list replaces the old one instead of clearing it, so a reference to the list
        // from an earlier load keeps its contents.
        gameObjects = new ArrayList<SpawnFactory>();
        List<MapLayer> coins        = new ArrayList<MapLayer>();
        List<MapLayer> droppables   = new ArrayList<MapLayer>();
        List<MapLayer> drops        = new ArrayList<MapLayer>();
        List<MapLayer> triggers     = new ArrayList<MapLayer>();
        List<MapLayer> ai           = new ArrayList<MapLayer>();
        List<MapLayer> enemies      = new ArrayList<MapLayer>();

        // This first pass only sorts layers and loads nothing but item_spawns, so the order of
        // layers in the map does not decide the load order below.
        for (MapLayer ml : map.getLayers()) {
            if ("item_spawns".equals(ml.getName())) {
                // Item spawn objects are appended straight to gameObjects during this scan, ahead
                // of every other category.
                MapObjectLoader.loadObjects(ml, unitScaleX, unitScaleY, gameObjects, spriteLibrary.enemyLoader);
            } else if (ml instanceof MapGroupLayer) {
                MapGroupLayer mgl = (MapGroupLayer) ml;

                if (mgl.getName().equals("items")) {

                    for (MapLayer mll : mgl.getLayers()) {

                        String name = mll.getName();

                        // Sub-layers are classified by name prefix, each substring guarded by a
                        // length check. "coins_a" goes to coins and "drops_1" to drops.
                        // "droppables_x" fails the five-letter check ("dropp"), fails "triggers"
                        // on "droppabl", and matches at ten letters. Names shorter than five
                        // letters, or with no matching prefix, are ignored.
                        if (name.length() >= 5) {

                            if (name.substring(0, 5).equals("coins")) {
                                coins.add(mll);
                            } else if (name.substring(0, 5).equals("drops")) {
                                drops.add(mll);
                            } else if (name.length() >= 8) {

                                if (name.substring(0, 8).equals("triggers")) {
                                    triggers.add(mll);
                                } else if (name.length() >= 10) {
                                    if (name.substring(0, 10).equals("droppables")) {
                                        droppables.add(mll);
                                    }
                                }
                            }
                        }
                    }
                } else if (mgl.getName().equals("ai")) {
                    // Every sub-layer of the ai group is taken whatever its name; loadShootingDefs
                    // later skips objects whose type does not start with shooting.
                    for (MapLayer mll : mgl.getLayers()) {
                        ai.add(mll);
                    }
                } else if (mgl.getName().equals("enemies")) {
                    // Likewise, every sub-layer of the enemies group is taken regardless of name.
                    for (MapLayer mll : mgl.getLayers()) {
                        enemies.add(mll);
                    }
                }
            }

        }

        // load components of game first!

        // load shooting definitions from the ai layers

        for (MapLayer ml : ai) {
            // Must run before loadEnemies, which throws MapException for a shooting name that is
            // not in shootingDefs.
            loadShootingDefs(ml, spriteLibrary.projectileLoader);
        }

        // load enemies (things to be shot at)

        for (MapLayer ml : enemies) {
            loadEnemies(ml, spriteLibrary.enemyLoader);
        }

        // loading droppables (ammo, jetpack etc)

        for (MapLayer ml : droppables) {
            // Must precede loadDrops: a drop entry naming a droppable not yet in droppablesByName
            // is left out of its table.
            loadDroppables(ml, spriteLibrary, sounds);
        }

        // loading drops (bag)

        for (MapLayer ml : drops) {
            loadDrops(ml);
        }

        // load coins (placed coins on the ground)

        for (MapLayer mll : coins) {
            loadCoins(mll, spriteLibrary, sounds);
        }

        // loads trigger layers (exits of level, teleport etc)

        for (MapLayer mll : triggers) {
            loadTriggers(mll);
        }

        // Runs last, once gameObjects, droppablesByName and dropTables are complete.
        coinManager.countDrops(gameObjects, droppablesByName, dropTables);

    }

    private void loadTriggers(MapLayer mll) throws MapException {
        for (MapObject mo : mll.getObjects()) {

            // parse throws MapException for a missing or unknown trigger_type, which aborts the
            // whole load.
            ServerObjectSpawner spawner = TriggerParser.parse(mo, unitScaleX, unitScaleY);

            if (GameMapTriggerType.CHECKPOINT == spawner.serverObject.triggerType) {
                // Only checkpoint triggers are also indexed, keyed by their checkpoint_id; a
                // checkpoint without that property keeps whatever targetId the new ServerObject
                // started with.
                checkpoints.put(spawner.serverObject.targetId, spawner);
            }

            gameObjects.add(spawner);
        }
    }

    // reads named shooting definitions that enemies refer to

    private void loadShootingDefs(MapLayer mapLayer, ProjectileLoader pl) throws MapException {
        for (MapObject mo : mapLayer.getObjects()) {
            // Every object in an ai layer needs a type. Any type shorter than eight characters
            // throws, even though only shooting types are used; longer non-shooting types are
            // skipped.
            if (!mo.getProperties().containsKey("type")) {
                throw new MapException("mapobject must have type!");
            }

            String type = mo.getProperties().get("type", String.class);
            if (type.length() < 8) {
                throw new MapException("unknown type: " + type);
            }

            if (!type.substring(0, 8).equals("shooting")) {
                continue;
            }

            boolean randomize = mo.getProperties().get("direction_random", Boolean.class);
            // direction_range holds two comma-separated numbers, e.g. "-45,45" gives minValue -45
            // and maxValue 45; any further parts are ignored.
            String[] split = mo.getProperties().get("direction_range", String.class).split(",");
            float minValue = Float.valueOf(split[0]);
            float maxValue = Float.valueOf(split[1]);
            float interval = mo.getProperties().get("fire_interval", Float.class);
            String projectile = mo.getProperties().get("projectile", String.class);
            float delay = mo.getProperties().get("shoot_interval", Float.class);
            float initialDelay = mo.getProperties().get("projectile_speed", Float.class);
            boolean loop = mo.getProperties().get("reverse_on_max_range", Boolean.class);
            float period = mo.getProperties().get("shooting_duration", Float.class);

            TimedActor shooting = new TimedActor();
            shooting.randomize = randomize;
            shooting.minValue = minValue;
            shooting.maxValue = maxValue;
            shooting.interval = interval;
            // The projectile name is turned into its id through the projectile loader's idByName
            // map.
            shooting.index = pl.idByName.get(projectile);
            shooting.delay = delay;
            shooting.initialDelay = initialDelay;
            shooting.loop = loop;
            shooting.period = period;

            Gdx.app.debug(tag, "putting shooting " + mo.getName());
            // Keyed by object name, so a later definition with the same name replaces the earlier
            // one.
            shootingDefs.put(mo.getName(), shooting);

        }

    }

    // loads enemy spawners from an enemy layer

    private void loadEnemies(MapLayer ml, EnemyLoader el) throws MapException {

        for (MapObject mo : ml.getObjects()) {

            Vector2 position = readPosition(mo, unitScaleX, unitScaleY);
            float respawnTime = readRespawnTime(mo);

            // The enemy type defaults to ZOMBIE when the property is absent.
            String enemyType = mo.getProperties().containsKey("enemy_type") ? mo.getProperties().get("enemy_type", String.class) : null;
            if (enemyType == null) {
                enemyType = "ZOMBIE";
            }

            TimedActor timed = null;

            // The ai property picks the actor class case-insensitively: HOLETURNING gives
            // GroundActor, WALLCRASHING gives WanderActor and STILL gives LinkedActor. An unknown
            // value is logged and, like a missing one, falls back to a WanderActor.
            if (mo.getProperties().containsKey("ai")) {

                String aiBehaviour = mo.getProperties().get("ai", String.class);

                if (aiBehaviour.equalsIgnoreCase("HOLETURNING")) {
                    timed = new GroundActor();
                } else if (aiBehaviour.equalsIgnoreCase("WALLCRASHING")) {
                    timed = new WanderActor();
                } else if (aiBehaviour.equalsIgnoreCase("STILL")) {
                    timed = new LinkedActor();
                } else {
                    Gdx.app.error(tag, "unkown ai behaviour!");
                }
            }

            if (timed == null) {
                timed = new WanderActor();
            }

            // waves is optional, and without it spawnRanges is null. incremental and
            // starting_direction default to true, and init_delay to 0.
            SpawnRange[] spawnRanges = mo.getProperties().containsKey("waves") ?
                    SpawnRange.parse(mo.getProperties().get("waves", String.class)) : null;

            boolean incremental = mo.getProperties().containsKey("incremental") ?
                    mo.getProperties().get("incremental", Boolean.class) : true;

            boolean startingDirection = mo.getProperties().containsKey("starting_direction") ?
                    mo.getProperties().get("starting_direction", Boolean.class) : true;

            String drop = mo.getProperties().containsKey("drop") ?
                    mo.getProperties().get("drop", String.class) : null;

            String shootingDef = mo.getProperties().containsKey("shooting") ?
                    mo.getProperties().get("shooting", String.class) : null;

            float initDelay = mo.getProperties().containsKey("init_delay") ?
                    mo.getProperties().get("init_delay", Float.class) : 0;

            if (shootingDef != null && !shootingDefs.containsKey(shootingDef)) {
                throw new MapException("shooting definition doesn't exist! " + shootingDef);
            }
            // Shooting settings are copied field by field into this enemy's own actor rather than
            // sharing the definition object, and only then is the actor marked active. Without a
            // shooting property, active stays as the new actor set it.
            if (shootingDef != null) {
                TimedActor sd = shootingDefs.get(shootingDef);
                timed.delay = sd.delay;
                timed.index = sd.index;
                timed.interval = sd.interval;
                timed.maxValue = sd.maxValue;
                timed.minValue = sd.minValue;
                timed.randomize = sd.randomize;
                timed.initialDelay = sd.initialDelay;
                timed.loop = sd.loop;
                timed.period = sd.period;
                timed.active = true;
            }

            // Checked after the shooting lookup, so an object with both errors reports the
            // shooting one.
            if (!el.statsByName.containsKey(enemyType)) {
                throw new MapException("enemy type doesn't exist! " + enemyType);
            }

            // Object width and height are scaled by 0.0625 below, e.g. 32 by 48 becomes 2 by 3.
            float width = mo.getProperties().get("width", Float.class);
            float height = mo.getProperties().get("height", Float.class);

            PlayerCharacter playerCharacter = el.statsByName.get(enemyType);

            // A new character is built from the named template's stats plus this object's drop
            // name and size, so enemies of one type never share a character instance.
            PlayerCharacter character = new PlayerCharacter();
            character.spawn(
                    playerCharacter.getIconId(),
                    playerCharacter.walkSpeed,
                    playerCharacter.respawnX,
                    playerCharacter.variant,
                    drop,
                    width * 0.0625F,
                    height * 0.0625F) ;

            character.runSpeed = playerCharacter.runSpeed;
            character.currentSegment = timed;

            AiBehaviourSpawner spawner = new AiBehaviourSpawner(
                    position,
                    character,
                    incremental,
                    spawnRanges,
                    startingDirection,
                    respawnTime,
                    initDelay);

            gameObjects.add(spawner);

        }

    }

    /**
     * Builds one DropTable per object in a drops layer, named after the object, from those of its
     * properties whose keys name a droppable.
     */
    private void loadDrops(MapLayer ml) {

        for (MapObject mo : ml.getObjects()) {

            String dropName = mo.getName();
            DropTable table = new DropTable();

            Iterator<String> it = mo.getProperties().getKeys();

            while (it.hasNext()) {

                String key = it.next();

                String name = null;

                // Keys must be longer than four characters and start with drop. With an underscore
                // right after, as in drop_shotgun, the name is shotgun. Otherwise the name is
                // whatever follows the first underscore found from the sixth character on, so
                // drop2_shotgun also gives shotgun. A key with no such underscore gives no name
                // and is ignored.
                if (key.length() > 4) {

                    if (key.substring(0, 4).equals("drop")) {

                        if (key.charAt(4) == '_') {

                            name = key.substring(5);

                        } else {

                            for (int i = 5; i < key.length(); i++) {
                                if (key.charAt(i) == '_') {
                                    i++;
                                    name = key.substring(i);
                                    break;
                                }
                            }

                        }

                    }

                }

                if (name != null) {
                    // Amounts above 100 are clamped, e.g. 150 becomes 100; lower values pass
                    // unchanged.
                    float amount = mo.getProperties().get(key, Float.class);

                    if (amount > 100) {
                        amount = 100;
                    }

                    if (droppablesByName.containsKey(name)) {

                        DropEntry entry = new DropEntry(amount, name);
                        table.entries.add(entry);

                    } else {
                        /*
						 * define droppables before drops!
						 */
                        try {
                            // An unknown droppable name prints a stack trace and only that entry
                            // is skipped; the rest of the table still loads.
                            throw new Exception("droppable doesnt exist");
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                }

            }
            // A table is stored even when no key matched, so it may be empty; a repeated object
            // name replaces the earlier table.
            dropTables.put(dropName, table);
        }

    }

    /**
     * Builds one template spawner per object according to its required type property, keyed by
     * object name.
     */
    private void loadDroppables(MapLayer ml, SpriteLibrary sprite, SoundManager sounds) throws MapException {

        for (MapObject mo : ml.getObjects()) {

            String type = mo.getProperties().get("type", String.class);

            if (type == null) {
                throw new MapException("required field type is missing for droppable object! " + mo.getName());
            }

            SpawnFactory spawner = null;

            // A coinspecial droppable is also registered with coinManager inside createCoin.
            if (type.equals("coin") || type.equals("coinspecial")) {

                spawner = createCoin(mo, sprite, sounds);

            } else if (type.equals("weapon")) {

                float respawnTime = readRespawnTime(mo);
                Vector2 position = readPosition(mo, unitScaleX, unitScaleY);

                // weapon_type defaults to shotgun. machinegun and rocketlauncher get tile
                // templates 1 and 3, and every other value, shotgun included, gets template 2.
                String weaponType = mo.getProperties().containsKey("weapon_type") ?
                        mo.getProperties().get("weapon_type", String.class) : "shotgun";

                if (weaponType.equals("machinegun")) {
                    spawner = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 1));
                } else if (weaponType.equals("rocketlauncher")) {
                    spawner = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 3));
                } else {
                    spawner = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 2));
                }

            } else if (type.equals("jetpack")) {

                float respawnTime = readRespawnTime(mo);
                Vector2 position = readPosition(mo, unitScaleX, unitScaleY);
                spawner = new GroundItemSpawner(position, respawnTime, ObjectTemplates.creature);

            } else if (type.equals("healthpack")) {

                float respawnTime = readRespawnTime(mo);
                Vector2 position = readPosition(mo, unitScaleX, unitScaleY);

                // health_charge is read as a string and parsed, defaulting to 50; a non-numeric
                // value throws NumberFormatException.
                float healthCharge = mo.getProperties().containsKey("health_charge") ?
                        Float.parseFloat(mo.getProperties().get("health_charge", String.class)) : 50;

                spawner = new ValueSpawner(position, respawnTime, ObjectTemplates.coin, healthCharge);

            }

            // Types other than coin, coinspecial, weapon, jetpack and healthpack yield no spawner
            // and are ignored without error.
            if (spawner != null) {
                droppablesByName.put(mo.getName(), spawner);
            }
        }
    }

    /**
     * Places coins from a coins layer into gameObjects; objects of any other type, or with no
     * type, are skipped.
     */
    private void loadCoins(MapLayer ml, SpriteLibrary sl, SoundManager sounds) throws MapException {

        for (MapObject mo : ml.getObjects()) {

            String type = mo.getProperties().get("type", String.class);

            if ("coin".equals(type) || "coinspecial".equals(type)) {

                EntitySpawner spawner = createCoin(mo, sl, sounds);
                gameObjects.add(spawner);

                if (type.equals("coinspecial")) {
                    // Special coins are tracked by coinManager twice: here as spawners, and in
                    // createCoin as the coin object.
                    coinManager.coinEntries.add(spawner);
                }

            }

        }

    }

    // a missing or zero respawn time becomes -1

    private static float readRespawnTime(MapObject mo) {
        float respawnTime = mo.getProperties().containsKey("respawn_time") ?
                mo.getProperties().get("respawn_time", Float.class) : -1;

        return respawnTime == 0 ? -1 : respawnTime;
    }

    // object x and y divided by the unit scale

    public static Vector2 readPosition(MapObject mo, float unitScaleX, float unitScaleY) {
        float x = mo.getProperties().get("x", Float.class);
        float y = mo.getProperties().get("y", Float.class);
        // For example, x 128 with unitScaleX 32 gives 4.
        return new Vector2((x) / unitScaleX, (y) / unitScaleY);
    }

    /**
     * Builds a Collectible from a coin object, filling in defaults: value 10, floating false,
     * sprite goldcoin and sound coin.
     */
    private EntitySpawner createCoin(MapObject mo, SpriteLibrary sl, SoundManager sounds) throws MapException {
        float respawnTime = readRespawnTime(mo);

        int value = mo.getProperties().containsKey("value") ?
                mo.getProperties().get("value", Integer.class) : 10;

        boolean flicker = mo.getProperties().containsKey("floating") ?
                mo.getProperties().get("floating", Boolean.class) : false;

        String soundName = mo.getProperties().containsKey("sound") ?
                mo.getProperties().get("sound", String.class) : null;

        String animationName = mo.getProperties().containsKey("sprite") ?
                mo.getProperties().get("sprite", String.class) : null;

        if (animationName == null) {
            animationName = "goldcoin";
        }
        if (soundName == null) {
            soundName = "coin";
        }

        // A sprite name that is not found falls back to id 100, and the sound below does the same.
        short spriteId = sl.nameToId.containsKey(animationName) ?
                (short) sl.nameToId.get(animationName) : 100;

        short soundId;

        // The sound name is looked up in the sprite library's nameToId map. Only when it is found
        // is the sound manager asked for the id, and the manager must then be non-null or a
        // RuntimeException is thrown.
        if (sl.nameToId.containsKey(soundName)) {
            if (sounds == null) {
                throw new RuntimeException("soundmg is null!");
            }
            soundId = sounds.getSoundId(soundName);
        } else {
            soundId = 100;
        }

        Collectible coin = new Collectible();
        Vector2 position = readPosition(mo, unitScaleX, unitScaleY);

        coin.initCollectible(
                position,
                mo.getProperties().get("width", Float.class),
                mo.getProperties().get("height", Float.class),
                spriteId,
                value,
                flicker,
                soundId);

        // Special registration is decided by the raw type property and uses the coin built here,
        // before deduplication.
        if (mo.getProperties().get("type").equals("coinspecial")) {
            coinManager.registerSpecialCoin(mo, coin, sl);
        }
        // The spawner wraps whatever deduplicate returns, which need not be the coin registered
        // above.
        coin = objectFactory.deduplicate(coin);

        return new EntitySpawner(position, respawnTime, coin);
    }

}
