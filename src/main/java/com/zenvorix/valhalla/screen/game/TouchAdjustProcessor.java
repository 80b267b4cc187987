/*
 * A stage that lets the player move and resize on-screen stick circles by dragging in window
 * pixels, with y flipped so it grows upwards. It changes the Circle objects passed in, so the
 * caller sees the new positions and radii. touchDown picks at most one mode from where the finger
 * lands, touchDragged applies that mode on each move, and touchUp clears every mode. All three
 * still forward the event to the stage.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;

public class TouchAdjustProcessor extends BackAwareStage {
    private final static String TAG = "l";

    private final Circle innerCircle;
    private final Circle middleCircle;
    private final Circle outerCircle;
    /**
     * Private grab zones, each 100 px wider in radius than the circle it belongs to. The ring
     * between circle and zone is the area used for resizing, and touchDragged keeps the zones in
     * step with the circles.
     */
    private final Circle middleZone;
    private final Circle outerZone;
    private boolean resizingOuter;
    private boolean movingOuter;
    private boolean resizingMiddle;
    private boolean movingInner;
    private int lastX;
    private int lastY;

    public TouchAdjustProcessor(Viewport viewport, BackListener backListener, Circle innerCircle, Circle middleCircle, Circle outerCircle) {
        super(viewport, backListener);
        this.innerCircle = innerCircle;
        this.middleCircle = middleCircle;
        this.outerCircle = outerCircle;
        this.middleZone = new Circle(middleCircle.x, middleCircle.y, middleCircle.radius + 100);
        this.outerZone = new Circle(outerCircle.x, outerCircle.y, outerCircle.radius + 100);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // flip y so it grows upwards like the circle coordinates
        int y = (screenY - Gdx.graphics.getHeight()) * -1;

        // Order decides overlaps: the outer ring wins, then inside the outer circle, then the
        // middle ring, then the inner circle. A touch inside the middle circle but outside the
        // inner one starts no mode.
        if (outerZone.contains(screenX, y) && !outerCircle.contains(screenX, y)) {
            resizingOuter = true;
        } else if (outerCircle.contains(screenX, y)) {
            movingOuter = true;
        } else if (middleZone.contains(screenX, y) && !middleCircle.contains(screenX, y)) {
            resizingMiddle = true;
        } else if (innerCircle.contains(screenX, y)) {
            movingInner = true;
        }

        // Stored in flipped coordinates, so drag deltas compare like with like.
        lastX = screenX;
        lastY = y;
        return super.touchDown(screenX, screenY, pointer, button);

    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Every mode is cleared whichever pointer lifts.
        resizingOuter = false;
        movingOuter = false;
        resizingMiddle = false;
        movingInner = false;
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        int y = (screenY - Gdx.graphics.getHeight()) * -1;
        // The last position minus the current one, so a positive value means the finger moved left
        // or down.
        int previousChangeX = lastX - screenX;
        int previousChangeY = lastY - y;
        double movement = Math.sqrt(Math.pow(previousChangeX, 2) + Math.pow(previousChangeY, 2));

        // The distance becomes a signed step. It is negative when the finger moved down or left at
        // all, and positive only when moving up and/or right. Example: from (100,100) to (103,104)
        // the changes are -3 and -4, giving +5, so the circle grows; to (97,104) gives -5.
        if (previousChangeY > 0) {
            movement *= -1;
        }

        if (previousChangeX > 0) {
            if (movement > 0) {
                movement *= -1;
            }
        }

        if (resizingOuter) {
            // The resize is skipped unless the new radius stays above 40. For example, a radius of
            // 42 with a step of -5 would give 37, so nothing changes.
            if (outerCircle.radius + movement > 40) {
                outerZone.radius += movement;
                outerCircle.radius += movement;
            }
        } else if (movingOuter) {
            outerZone.setPosition(screenX, y);
            outerCircle.setPosition(screenX, y);
        } else if (resizingMiddle) {
            // The inner and middle circles grow together by the same step, limited by the inner
            // radius staying above 40.
            if (innerCircle.radius + movement > 40) {
                middleZone.radius += movement;
                innerCircle.radius += movement;
                middleCircle.radius += movement;
            }
        } else if (movingInner) {
            // Moving the inner circle drags the middle circle and its zone along, so all three
            // stay concentric.
            middleZone.setPosition(screenX, y);
            innerCircle.setPosition(screenX, y);
            middleCircle.setPosition(screenX, y);
        }

        lastX = screenX;
        lastY = y;

        return super.touchDragged(screenX, screenY, pointer);
    }
}
