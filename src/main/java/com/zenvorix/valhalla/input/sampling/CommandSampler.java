/*
 * Copies the current fields of one shared InputState into a new InputCommand, stamped with the
 * given time and a sequence id. moveUp maps to jetpack, fire to attack and action to dropWeapon.
 */
package com.zenvorix.valhalla.input.sampling;

import com.zenvorix.valhalla.input.aim.InputState;

public class CommandSampler {

    private static final String TAG = "a";
    public int nextId = 0;
    public final InputState inputSource;

    public CommandSampler(InputState inputState) {
        this.inputSource = inputState;
    }

    public InputCommand sample(double time) {

        InputCommand s = new InputCommand(
                inputSource.moveLeft,
                inputSource.moveRight,
                inputSource.jump,
                inputSource.moveUp,
                inputSource.fire,
                inputSource.action,
                time,
                inputSource.aimAngle
        );
        s.setId(nextId);

        nextId++;
        // Ids run from 0 up to 1,000,000,000 and then wrap back to 0.
        if (nextId > 1000000000) {
            nextId = 0;
        }

        return s;
    }
}
