/*
 * Produces a fire pulse on a repeating schedule and an aim value that shifts with each shot. When
 * active it waits for delay, then fires every interval until period has passed, then waits again.
 * current steps by 5 between minValue and maxValue, or is drawn at random.
 */
package com.zenvorix.valhalla.world.spawn.actor;

import com.badlogic.gdx.utils.Pool;
import com.zenvorix.valhalla.world.objects.character.InputFlags;

import java.util.Random;

public class TimedActor implements Pool.Poolable {
    private static final String TAG = "a";
    public float delay;
    public float minValue;
    public float maxValue;
    public float initialDelay;
    public float period;
    public float interval;
    public float current;
    public boolean active = false;
    public boolean randomize = false;
    public boolean loop = true;
    private float elapsed;
    private float phaseTimer;
    private boolean waiting = false;
    private boolean rising = true;
    private float cycleTimer;
    private Random random = new Random();
    public short index;

    // Update: sets the fire flag on a timer and moves the current value between min and max.
    public void update(InputFlags inputFlags, float deltaTime) {
        // Cleared at the start of each call, so a shot is a one-call pulse and inactive actors
        // never fire.
        inputFlags.fireRequested = false;
        if (!active)
            return;
        if (!waiting) {
            elapsed += deltaTime;
            if (elapsed > delay) {
                waiting = true;
                elapsed = 0;
            }
        } else {
            phaseTimer += deltaTime;
            if (phaseTimer > interval) {
                inputFlags.fireRequested = true;
                phaseTimer = 0;
                if (!randomize) {
                    // Example with min 0 and max 15: looping gives 5, 10, 15, 10, 5, 0, 5 ...;
                    // without loop, reaching 15 jumps back to min, giving 5, 10, 0, 5 ... Equal
                    // bounds leave current unchanged.
                    if (maxValue != minValue) {
                        if (rising) {
                            current += 5;
                            if (current >= maxValue)
                                if (loop)
                                    rising = false;
                                else
                                    current = minValue;
                        } else {
                            current -= 5;
                            if (current <= minValue)
                                rising = true;
                        }
                    }
                } else {
                    // nextInt rejects 0, so randomize needs bounds at least 1 apart; results lie
                    // in [min, min + |max - min|), e.g. min 10 and max 20 give 10 to 19.
                    int range = (int) Math.abs(maxValue - minValue);
                    current = random.nextInt(range) + minValue;
                }
            }
            cycleTimer += deltaTime;
            // cycleTimer runs alongside phaseTimer from the start of the firing phase, so roughly
            // period / interval shots fire per phase.
            if (cycleTimer >= period) {
                waiting = false;
                cycleTimer = 0;
            }
        }
    }

    @Override
    public void reset() {
        active = false;
        // Private timers are set to -1 here, while a new instance starts them at 0, so after reuse
        // the first delay, shot and period each run one extra unit.
        delay = -1;
        index = -1;
        minValue = -1;
        maxValue = -1;
        randomize = false;
        initialDelay = -1;
        interval = -1;
        loop = true;
        period = -1;
        elapsed = -1;
        phaseTimer = -1;
        waiting = false;
        current = -1;
        rising = true;
        cycleTimer = -1;
    }
}
