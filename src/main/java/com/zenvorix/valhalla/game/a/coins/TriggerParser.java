/*
 * Converts one trigger object from a Tiled map into a ServerObjectSpawner. Its ServerObject
 * carries the trigger type, position, scaled size and an icon id, plus, for teleports and
 * checkpoints, the ids read from the object. MapLoader calls parse for each object in a triggers
 * layer and indexes checkpoint results by their targetId.
 */
package com.zenvorix.valhalla.game.a.coins;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.spawn.factory.ServerObjectSpawner;
import com.zenvorix.valhalla.world.objects.server.GameMapTriggerType;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

public class TriggerParser {

    //XXXXXXXXXXXXXXXXXX global vars XXXXXXXXXXXXXXXXXXX

    private static final String TAG = "e";

    //XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX


    public static ServerObjectSpawner parse(MapObject mo, float unitScaleX, float unitScaleY) throws MapException {

        Vector2 position = MapLoader.readPosition(mo, unitScaleX, unitScaleY);
        float width = mo.getProperties().get("width", Float.class);
        float height = mo.getProperties().get("height", Float.class);

        GameMapTriggerType triggerType = null;

        if (mo.getProperties().containsKey("trigger_type")) {
            // The name must match a GameMapTriggerType constant exactly, since valueOf is
            // case-sensitive; any failure becomes a MapException.
            String typeName  = mo.getProperties().get("trigger_type", String.class);
            try {
                triggerType = GameMapTriggerType.valueOf(typeName);
            } catch (Exception e) {
                throw new MapException("trigger type is not defined "+typeName);
            }
            
        }

        ServerObject sObject = new ServerObject();
        sObject.triggerType = triggerType;
        // The server object gets its own Vector2, separate from the one handed to the spawner.
        sObject.setPosition(new Vector2(position.x, position.y));
        // Uses the same 0.0625 size scaling as enemies, e.g. 16 by 16 becomes 1 by 1.
        sObject.setSize(width * 0.0625F, height * 0.0625F);

        // A missing trigger_type leaves triggerType null and is rejected here, before the switch,
        // which would otherwise throw on a null enum.
        if (triggerType == null) {
            throw new MapException("trigger type is not defined");
        }

        switch (triggerType) {
            case WIN:
                sObject.setIconId((short) 44);
                break;
            case TELEPORT:
                // Both teleport ids are optional; absent ones keep the ServerObject's starting
                // values.
                if (mo.getProperties().containsKey("trigger_id")) {
                    sObject.triggerId = mo.getProperties().get("trigger_id", Integer.class);
                }
                if (mo.getProperties().containsKey("teleport_to")) {
                    sObject.targetId = mo.getProperties().get("teleport_to", Integer.class);
                }
                sObject.setIconId((short) 47);
                break;
            case CHECKPOINT:
                // checkpoint_id goes into targetId, which MapLoader uses as the checkpoints key.
                if (mo.getProperties().containsKey("checkpoint_id")) {
                    sObject.targetId = mo.getProperties().get("checkpoint_id", Integer.class);
                }
                sObject.setIconId((short) 69);
                break;
            // Any other trigger type gets the same icon as a teleport.
            default:
                sObject.setIconId((short) 47);
                break;
        }

        ServerObjectSpawner spawner = new ServerObjectSpawner(position, sObject);

        return spawner;
    }

}
