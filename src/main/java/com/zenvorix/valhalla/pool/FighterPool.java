/*
 * Frees a Player2 fighter together with its vehicle creature and weapon into the caller's pools,
 * then frees the fighter itself. The throwing free override blocks direct calls, so freeFighter
 * reaches the base pool through super.free.
 */
package com.zenvorix.valhalla.pool;

import com.zenvorix.valhalla.world.objects.Creature;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;

public abstract class FighterPool extends ObjectPool<Player2> {
    public FighterPool() { super(Player2.class); }

    public final void freeFighter(Player2 obj, ObjectPool<Creature> creaturePool, ObjectPool<WeaponObject> weaponPool) {
        if (obj.vehicle != null) {
            creaturePool.free(obj.vehicle);
        }
        if (obj.weapon != null) {
            weaponPool.free(obj.weapon);
        }
        super.free(obj);
    }

    @Override
    public void free(Player2 obj) {
        throw new IllegalAccessError("don't call this method directly, call freeFighter instead");
    }
}
