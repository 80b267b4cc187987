/*
 * Keeps the owner walking, turning whenever it touches ground, and now and then stands it still
 * for a random spell, on top of TimedActor firing.
 */
package com.zenvorix.valhalla.world.spawn.actor;

import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.world.objects.character.InputFlags;
import com.zenvorix.valhalla.world.objects.character.PlayerCharacter;

public class WanderActor extends TimedActor implements Pool.Poolable {
    private static final String TAG2 = "d";
    protected PlayerCharacter owner;
    protected float pause;
    protected float cooldown;
    protected float chance = 0.25f;

    // Sets owner, for wander/random moves.
    public final void setOwner(PlayerCharacter owner) {
        this.owner = owner;
    }

    // Ticks random movement, ground turns, random pausing.
    @Override
    public void update(InputFlags inputFlags, float deltaTime) {
        super.update(inputFlags, deltaTime);
        inputFlags.turnRequested = owner.touchingGround;
        inputFlags.moveRequested = true;
        // Every 5 units it rolls; roll >= 1 - chance holds with probability chance (0.25 by
        // default) and starts a pause of 2.5 to 7.5. Pauses can outlast the 5-unit roll period, so
        // a new roll can replace a running one. A fresh instance has cooldown 0 and rolls on its
        // first call.
        if (cooldown <= 0) {
            cooldown = 5;
            double roll = Math.random();
            if (roll - 1 + chance >= 0) {
                double variance = Math.random() + 0.5;
                pause = (float) variance * 5;
            }
        } else
            cooldown -= deltaTime;
        if (pause > 0) {
            pause -= deltaTime;
            inputFlags.moveRequested = false;
            // When a pause ends there is an even chance of turning, on top of the ground-touch
            // turn.
            if (pause <= 0)
                if (Math.random() - 1 + 0.5 >= 0)
                    inputFlags.turnRequested = true;
        }
    }

    @Override
    public void reset() {
        owner = null;
        pause = 0;
    }
}
