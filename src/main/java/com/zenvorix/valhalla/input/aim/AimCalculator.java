/*
 * Converts the direction from a screen point to a camera position into degrees. Because atan2
 * returns a value in (-180, 180], results fall in [0, 360).
 */
package com.zenvorix.valhalla.input.aim;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class AimCalculator {

    private static final String TAG = "a";

    /**
     * @return angle in degrees
     */
    public static float getAngleToTarget(int swidth, int sheight, Vector2 cameraPos) {
        double angle = Math.atan2(cameraPos.y - sheight, cameraPos.x - swidth) * 180.0 / Math.PI;

        // For example, a camera point directly to the right gives atan2 0, so the result is (0 -
        // 180) * -1 = 180.
        return ((float) angle - 180) * -1;
    }

    /**
     * @return angle in degrees
     */
    public static float getAngleToTarget(int swidth, int sheight, Vector3 cameraHardcodedPos) {
        // Drops the z component and delegates to the Vector2 overload.
        return  getAngleToTarget(swidth, sheight, new Vector2(cameraHardcodedPos.x, cameraHardcodedPos.y));
    }
}
