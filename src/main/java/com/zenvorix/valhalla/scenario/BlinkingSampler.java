package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.sampling.CommandSampler;
import com.zenvorix.valhalla.input.sampling.InputCommand;

/**
 * Special CommandSampler with a built-in input blinker
 */
public final class BlinkingSampler extends CommandSampler {

    private int counter;

    public BlinkingSampler(InputState state) {
        super(state);
        // Starting altFiring as true keeps it opposite to firing, because every blink flips both
        // together.
        state.altFiring = true;
    }

    @Override
    public InputCommand sample(double d) {
        // Blink the input every 200 samples
        counter++;
        // The counter resets on the 200th call, so the fire state flips once every 200 samples.
        if(counter >= 200) {
            counter = 0;
            state.firing = !state.firing;
            state.altFiring = !state.altFiring;
        }

        // trigger is 0 while firing and 1 otherwise.
        if(state.firing) {
            state.trigger = 0f;
        } else {
            state.trigger = 1f;
        }

        // These are forced on for every sample, whatever state the blink is in.
        state.accelerate = true;
        state.flaps = true;


        // Use the inputs to make the command
        return super.sample(d);
    }
}
