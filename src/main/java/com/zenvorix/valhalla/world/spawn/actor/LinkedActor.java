/*
 * Timer-driven firing for a character that stays in place.
 */
package com.zenvorix.valhalla.world.spawn.actor;

import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.world.objects.character.InputFlags;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;

public class LinkedActor extends TimedActor implements Pool.Poolable {
    private static final String TAG4 = "c";
    protected PlayerCharacter owner;

    // Sets owner.
    public final void setOwner(PlayerCharacter owner) {
        this.owner = owner;
    }

    // Ticks the timer and keeps the actor from moving.
    @Override
    public final void update(InputFlags inputFlags, float deltaTime) {
        super.update(inputFlags, deltaTime);
        // Cleared after the timer runs so it overrides any earlier move request, while the fire
        // flag set by TimedActor is kept.
        inputFlags.moveRequested = false;
    }

    @Override
    public void reset() {
        owner = null;
    }
}
