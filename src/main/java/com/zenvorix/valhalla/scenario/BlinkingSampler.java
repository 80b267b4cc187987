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
    }

    @Override
    public InputCommand sample(double d) {
        // Blink the input every 200 samples
        counter++;
        // The counter resets on the 200th call, so the fire state flips once every 200 samples.
        if(counter >= 200) {
            counter = 0;
            inputSource.fire = !inputSource.fire;
        }

        // These are forced on for every sample, whatever state the blink is in.
        inputSource.moveRight = true;
        inputSource.jump = true;


        // Use the inputs to make the command
        return super.sample(d);
    }
}
