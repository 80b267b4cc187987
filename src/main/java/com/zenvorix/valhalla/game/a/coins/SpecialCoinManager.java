/*
 * Records special coin definitions by their coinspecialtype and then works out, for each type, how
 * many occurrences a map guarantees. registerSpecialCoin fills definitions and must run before
 * countDrops, which needs them to match coins. countDrops adds up both enemy drops and the
 * spawners in coinEntries. A count of -1 means at least one occurrence depends on an angle above
 * zero or a drop chance below 100. reset clears all three collections.
 */
package com.zenvorix.valhalla.game.a.coins;

import com.badlogic.gdx.maps.MapObject;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.game.map.MapException;
import com.zenvorix.valhalla.game.spawn.factory.AiBehaviourSpawner;
import com.zenvorix.valhalla.game.spawn.factory.EntitySpawner;
import com.zenvorix.valhalla.game.spawn.factory.SpawnFactory;
import com.zenvorix.valhalla.world.drops.DropEntry;
import com.zenvorix.valhalla.world.drops.DropTable;
import com.zenvorix.valhalla.world.objects.Collectible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialCoinManager {
    public static final String ID = "a";

    /**
     * special coin type to its number of guaranteed occurrences,
     * -1 if at least one occurrence is not guaranteed
     */
    public Map<String, Integer> dropCounts = new HashMap<>();
    public Map<String, Collectible> definitions = new HashMap<>();
    List<EntitySpawner> coinEntries = new ArrayList<>();

    public final void reset() {
        definitions.clear();
        coinEntries.clear();
        dropCounts.clear();
    }

    public final void registerSpecialCoin(MapObject mapObject, Collectible collectible, SpriteLibrary spriteLibrary) throws MapException {
        if(!mapObject.getProperties().containsKey("coinspecialtype")) {
            throw new MapException("specialcoin must have coinspecialtype property defined!");
        }

        String type = mapObject.getProperties().get("coinspecialtype", String.class);

        // The first coin registered for a type becomes its definition; any later coin of that type
        // must be sameAs it.
        Collectible current = definitions.get(type);
        if(current == null) {
            definitions.put(type, collectible);
        }else if(!current.sameAs(collectible)) {
            // look up the sprite name of the mismatching coin for the error message
            String errorSpritePath = null;
            // If several sprite names map to the coin's icon id, the last one iterated is used,
            // and the name stays null when none matches.
            for(String spriteName : spriteLibrary.nameToId.keySet()) {
                if(spriteLibrary.nameToId.get(spriteName).shortValue() == collectible.getIconId()) {
                    errorSpritePath = spriteName;
                }
            }
            throw new MapException("special" +
                    "coin definitions of same type must be equal " + errorSpritePath);
        }
    }

    public final void countDrops(List<SpawnFactory> entries, Map<String, SpawnFactory> definitions, Map<String, DropTable> drops) throws MapException {
        // The counts are cleared first, so repeated calls recompute them instead of adding to the
        // old totals.
        dropCounts.clear();

        for(SpawnFactory entry : entries) {
            if(entry instanceof AiBehaviourSpawner) {
                AiBehaviourSpawner enemySpawner = (AiBehaviourSpawner) entry;
                // The drop table is looked up by the template's sprite name, and a null or empty
                // name means the enemy is skipped.
                String dropType = enemySpawner.template.spriteName;
                if(dropType != null && !dropType.isEmpty()) {
                    DropTable drop = drops.get(dropType);
                    if(drop==null){
                        throw new MapException("drop \"" + dropType + "\" is not defined! on enemy at position " + enemySpawner.position);
                    }

                    for(DropEntry dropEntry: drop.entries) {
                        SpawnFactory spawn = definitions.get(dropEntry.itemId);
                        if(spawn instanceof EntitySpawner) {
                            EntitySpawner entitySpawner = (EntitySpawner) spawn;
                            Collectible collectible = entitySpawner.collectible;
                            
                            // containsValue compares with equals, while the inner loop uses
                            // sameAs, so one drop is counted for every type whose definition is
                            // sameAs the coin.
                            if(this.definitions.containsValue(collectible)) {
                                for(String entryType : this.definitions.keySet()) {
                                    if(collectible.sameAs(this.definitions.get(entryType))) {
                                        int count = 0;
                                        if(dropCounts.containsKey(entryType)) {
                                            count = dropCounts.get(entryType);
                                        }

                                        // Once a type reaches -1 it stays there. For example, two
                                        // enemies with angle 0 that each drop the coin at 100%
                                        // give 2, and a third enemy at 50% turns the count into
                                        // -1.
                                        if(enemySpawner.angle > 0.0d || dropEntry.chance < 100.0f || count == -1) {
                                            count = -1;
                                        } else {
                                            count +=1;
                                        }

                                        dropCounts.put(entryType, count);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each coin spawner must belong to a registered type, or findDefinitionKey throws
        // MapException.
        for(EntitySpawner entry: coinEntries) {
            String type = findDefinitionKey(entry.collectible);

            int count = 0;
            if(dropCounts.containsKey(type)) {
                count = dropCounts.get(type);
            }

            // The same rule as for drops applies, but without a chance: only an angle above zero
            // or an earlier -1 makes the count -1.
            if(entry.angle > 0.0d || count == -1) {
                count = -1;
            } else {
                count +=1;
            }

            dropCounts.put(type, count);
        }
    }

    /**
     * Returns the first type, in HashMap iteration order, whose definition is sameAs the coin.
     */
    private String findDefinitionKey(Collectible collectible) throws MapException {
        for(String entryType : this.definitions.keySet()) {
            if(collectible.sameAs(this.definitions.get(entryType))) {
                return entryType;
            }
        }
        throw new MapException("coin is not in the specials definitions. You shouldn't call this method the way you've done");
    }
}
