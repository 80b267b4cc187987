/*
 * Turns a map layer's objects into SpawnFactory entries appended to the caller's list. An object
 * is handled when its name equals one of MapLoader.pickupTypes. Weapon names become
 * ShapeObjectSpawners built from tile templates, healthpack becomes a ValueSpawner, jetpack
 * becomes a GroundItemSpawner, and trigger becomes a ServerObjectSpawner around a configured
 * ServerObject. enemy becomes an AiBehaviourSpawner whose stats are copied from the EnemyLoader.
 * Optional properties fall back to defaults, while an enemy type the loader does not know throws
 * MapException.
 */
package com.zenvorix.valhalla.game.a.coins;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.sprites.EnemyLoader;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.game.spawn.factory.GroundItemSpawner;
import com.zenvorix.valhalla.game.spawn.factory.ServerObjectSpawner;
import com.zenvorix.valhalla.game.spawn.factory.ShapeObjectSpawner;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.game.spawn.factory.ValueSpawner;
import com.zenvorix.valhalla.world.spawn.SpawnRange;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;
import com.zenvorix.valhalla.world.objects.ObjectTemplates;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.server.GameMapTriggerType;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.List;

@Deprecated
public class MapObjectLoader {
    private static final String logTag = "c";

    @Deprecated
    public static void loadObjects(MapLayer layer, float unitScaleX, float unitScaleY, List<SpawnFactory> entries, EnemyLoader enemyLoader) throws MapException {
        for (final MapObject mapObject : layer.getObjects()) {
            for (String pickupType : MapLoader.pickupTypes) {

                if (pickupType.equals(mapObject.getName())) {
                    float x = mapObject.getProperties().get("x", float.class);
                    float y = mapObject.getProperties().get("y", float.class);

                    // Map coordinates are divided by the unit scale, so x = 320 with unitScaleX =
                    // 16 gives 20.
                    Vector2 position = new Vector2(x / unitScaleX, y / unitScaleY);

                    // The default respawn time is 10 when the property is absent. A non-numeric
                    // value makes parseFloat throw NumberFormatException, which leaves the method
                    // instead of becoming a MapException.
                    float respawnTime = 10;
                    if (mapObject.getProperties().containsKey("respawn_time")) {
                        respawnTime = Float.parseFloat(mapObject.getProperties().get("respawn_time", String.class));
                    }

                    SpawnFactory entry = null;

                    if (pickupType.equals("machinegun")) {
                        entry = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 1));
                    } else if (pickupType.equals("rocketlauncher")) {
                        entry = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 3));
                    } else if (pickupType.equals("shotgun")) {
                        entry = new ShapeObjectSpawner(position, respawnTime, ObjectTemplates.tilesById.get((short) 2));
                    } else if (pickupType.equals("healthpack")) {

                        // The health charge defaults to 50 and is passed to the ValueSpawner along
                        // with the coin template.
                        float healthCharge = 50;
                        if (mapObject.getProperties().containsKey("health_charge")) {
                            healthCharge = Float.parseFloat(mapObject.getProperties().get("health_charge", String.class));
                        }

                        entry = new ValueSpawner(position, respawnTime, ObjectTemplates.coin, healthCharge);
                    } else if (pickupType.equals("jetpack")) {
                        entry = new GroundItemSpawner(position, respawnTime, ObjectTemplates.creature);
                    } else if (pickupType.equals("trigger")) {

                        // Width and height are read as floats and must be present, because get
                        // with float.class cannot unbox a missing value.
                        float w = mapObject.getProperties().get("width", float.class);
                        float h = mapObject.getProperties().get("height", float.class);


                        GameMapTriggerType triggerType = null;

                        if (mapObject.getProperties().containsKey("trigger_type")) {
                            String typeStr = mapObject.getProperties().get("trigger_type", String.class);

                            // An unknown trigger_type makes valueOf throw. The stack trace is
                            // printed, and continue skips the rest of this pickup type for this
                            // object, so no entry is added.
                            try {

                                triggerType = GameMapTriggerType.valueOf(typeStr);

                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }

                        // Like an unknown name, a missing trigger_type adds no entry.
                        if (triggerType == null) {
                            continue;
                        }

                        ServerObject serverObject = new ServerObject();
                        serverObject.triggerType = triggerType;
                        // The trigger uses raw map units and is centred on x, so x = 100 and w =
                        // 32 give a left edge of 84. Its size is scaled by 0.0625, so 32 becomes
                        // 2; the spawner itself gets the scaled position.
                        serverObject.setPosition(new Vector2(x - w / 2f, y));
                        serverObject.setSize(w * 0.0625F, h * 0.0625F);

                        switch (triggerType){
                            case WIN:
                                serverObject.setIconId((short) 44);
                                break;
                            case TELEPORT:
                                // If the teleport ids are missing or not numbers, only a stack
                                // trace is printed and the fields keep their values from the
                                // constructor.
                                if (mapObject.getProperties().containsKey("trigger_id")) {
                                    try{
                                        serverObject.triggerId = Integer.valueOf(mapObject.getProperties().get("trigger_id", String.class));;
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                if (mapObject.getProperties().containsKey("teleport_to")) {
                                    try{
                                        serverObject.targetId = Integer.valueOf(mapObject.getProperties().get("teleport_to", String.class));;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                serverObject.setIconId((short) 47);
                                break;
                            default:
                                serverObject.setIconId((short) 47);
                                break;
                        }

                        entry = new ServerObjectSpawner(position, serverObject);
                    } else if (pickupType.equals("enemy")) {
                        String enemyType = null;

                        if (mapObject.getProperties().containsKey("enemy_type")) {
                            enemyType = mapObject.getProperties().get("enemy_type", String.class);
                        }

                        // A missing enemy_type is only logged and skipped, while an enemy_type the
                        // loader does not know stops loading with MapException.
                        if (enemyType == null) {
                            Gdx.app.debug(logTag, "cant find enemy enemy_type");
                            continue;
                        }

                        if(!enemyLoader.statsByName.containsKey(enemyType)){
                            throw new MapException("enemy type doesn't exist! " + enemyType);
                        }

                        PlayerCharacter hiddenStats = enemyLoader.statsByName.get(enemyType);

                        // The enemy is a fresh PlayerCharacter filled from the stored stats, so
                        // the template in statsByName is not changed here.
                        PlayerCharacter enemyEntry = new PlayerCharacter();
                        enemyEntry.spawn(hiddenStats.getIconId(), hiddenStats.walkSpeed, hiddenStats.respawnX, hiddenStats.variant);

                        enemyEntry.runSpeed = hiddenStats.runSpeed;

                        enemyEntry.setSize(1.25F, 2.5F);


                        WanderActor currentBehaviour = null;

                        // The ai value is matched ignoring case. An unrecognised value is logged,
                        // and the object then falls back to WanderActor like one with no ai
                        // property.
                        if (mapObject.getProperties().containsKey("ai")) {
                            final String aiTypeString = mapObject.getProperties().get("ai", String.class);

                            if (aiTypeString.equalsIgnoreCase("HOLETURNING")) {
                                currentBehaviour = new GroundActor();
                            } else if (aiTypeString.equalsIgnoreCase("WALLCRASHING")) {
                                currentBehaviour = new WanderActor();
                            } else {
                                Gdx.app.error(logTag, "unkown ai behaviour!");
                            }
                        }

                        if (currentBehaviour == null) {
                            currentBehaviour = new WanderActor();
                        }

                        enemyEntry.currentSegment = currentBehaviour;


                        // ranges stays null when the object has no waves property.
                        SpawnRange[] ranges = null;

                        if (mapObject.getProperties().containsKey("waves")) {
                            String wavesStr = mapObject.getProperties().get("waves", String.class);

                            ranges = SpawnRange.parse(wavesStr);
                        }


                        boolean isIncrement = true;

                        if (mapObject.getProperties().containsKey("incremental")) {
                            String incrementalStr = mapObject.getProperties().get("incremental", String.class);

                            try {
                                // Boolean.valueOf returns true only for "true" in any case, so any
                                // other text gives false.
                                isIncrement = Boolean.valueOf(incrementalStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        boolean isLeftStarting = true;

                        if (mapObject.getProperties().containsKey("starting_direction")) {
                            final String startingDirectionStr = mapObject.getProperties().get("starting_direction", String.class);

                            if (!startingDirectionStr.equalsIgnoreCase("left")) {
                                isLeftStarting = true;
                            } else {
                                isLeftStarting = false;
                            }
                        }

                        // The last argument is drawn from Math.random in the range 0 to 5, so each
                        // enemy spawner gets its own value.
                        entry = new AiBehaviourSpawner(position, enemyEntry, isIncrement, ranges, isLeftStarting, -1f, (float) (Math.random() * 5));

                    }

                    entries.add(entry);
                }
            }
        }
    }
}
