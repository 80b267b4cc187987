/*
 * Returns AI-driven PlayerCharacter objects to their pool along with what they hold: the vehicle
 * creature, the weapon and the actor in currentSegment, each sent back to a pool the caller passes
 * in. The plain free override throws, so freeAiFighter is the only way back in. It reaches the
 * base pool through super.free, and only after the owned objects are released.
 */
package com.zenvorix.valhalla.pool;

import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.spawn.actor.GroundActor;
import com.zenvorix.valhalla.world.spawn.actor.LinkedActor;
import com.zenvorix.valhalla.world.spawn.actor.WanderActor;

public abstract class AiFighterPool extends ObjectPool<PlayerCharacter> {
    public AiFighterPool() { super(PlayerCharacter.class); }

    public final void freeAiFighter(PlayerCharacter obj, ObjectPool<Creature> creaturePool,
                                    ObjectPool<WeaponObject> weaponPool, ObjectPool<GroundActor> groundActorPool,
                                    ObjectPool<WanderActor> wanderActorPool, ObjectPool<LinkedActor> linkedActorPool) {
        if (obj.vehicle != null) {
            creaturePool.free(obj.vehicle);
        }
        if (obj.weapon != null) {
            weaponPool.free(obj.weapon);
        }
        // The actor's runtime class picks its pool. A currentSegment that is none of the three
        // actor types throws before the character itself is freed, by which point the vehicle and
        // weapon are already released.
        if (obj.currentSegment != null) {
            if (obj.currentSegment instanceof GroundActor) {
                groundActorPool.free((GroundActor)obj.currentSegment);
            } else if (obj.currentSegment instanceof WanderActor) {
                wanderActorPool.free((WanderActor)obj.currentSegment);
            } else if (obj.currentSegment instanceof LinkedActor) {
                linkedActorPool.free((LinkedActor)obj.currentSegment);
            } else {
                throw new IllegalStateException("unknown AI type!");
            }
        }
        super.free(obj);
    }

    @Override
    public void free(PlayerCharacter obj) {
        throw new IllegalAccessError("don't call this method directly, call freeFighter instead");
    }
}
