/*
 * Builds a list of diagnostic text lines each frame and draws them down from the top-left of the
 * screen. The lines cover a smoothed frame rate, camera and fighter positions, session clocks, and
 * counts of objects, enemies, projectiles, input commands and snapshots. The frame-rate fields
 * persist between calls, so render is meant to run once per frame. render opens and closes the
 * batch itself, so the batch must not already be drawing.
 */
package com.zenvorix.valhalla.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zenvorix.valhalla.world.unit.SessionHolder;
import com.zenvorix.valhalla.world.objects.Player2;
import com.zenvorix.valhalla.world.objects.WorldObject;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.update2.WorldProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugInfoRenderer {
    private static final String TAG = "a";
    List<String> lines = new ArrayList<String>();
    long lastFrameTime;
    int frameCount;
    float accumulatedFps, fps;

    /**
     * Read once when the renderer is built, so the text keeps its first placement if the window is
     * later resized.
     */
    int screenHeight = Gdx.graphics.getHeight();

    public final void render(final BitmapFont debugFont, final Batch spriteBatch, final SessionHolder sessionHolder,
                             final List<Projectile> projectiles,
                             final List<WorldObject> objects, final WorldProvider worldState, final List<Player2> objects2,
                             final Vector3 cameraPosition, final Vector2 fighterPosition) {
        long frameTime = System.currentTimeMillis();
        long timeDelta = frameTime - lastFrameTime;
        lastFrameTime = frameTime;

        // The gap since the previous call becomes one rate sample: a 16 ms gap adds 1000/16 =
        // 62.5. On the first call lastFrameTime is 0, so the sample is near zero. Two calls in the
        // same millisecond divide by zero, which in float gives Infinity.
        accumulatedFps += 1000f/((float)timeDelta);
        frameCount++;

        // Every ten frames the summed samples become the shown average and the sums restart;
        // before the first ten frames, fps shows 0.
        if(frameCount >= 10) {
            fps = accumulatedFps / (float)frameCount;
            accumulatedFps = 0;
            frameCount = 0;
        }

        lines.add("FPS: " + fps);
        lines.add("Camera position: " + cameraPosition.x + ": " + cameraPosition.y);
        lines.add("Fighter position: " + fighterPosition.x + ": " + fighterPosition.y);
        lines.add("world time: " + sessionHolder.getSession().getSimulationTime());
        lines.add("render time: " + sessionHolder.getSession().getElapsedTime());
        // Gap between the session's simulation clock and the game time of the newest received
        // snapshot.
        double nd = sessionHolder.getSession().getSimulationTime() - sessionHolder.getSession().getSnapshotHolder().newestGame.gameTime;
        lines.add("nextd time diff: " + nd);
        lines.add("id: " + sessionHolder.getSession().getLocalPlayerId());
        if(sessionHolder.getSession().getFighterWorld().previousObjects != null) {
            lines.add("predictedProjectiles: " + sessionHolder.getSession().getFighterWorld().previousObjects.size());
        }
        // Server-side counts appear only when a world provider is given; projectiles are summed
        // over every per-type map.
        if (worldState != null) {
            lines.add("world objects: " + worldState.getWorld().objects.objectsById.size());
            lines.add("enemies: " + worldState.getWorld().objectSpawner.actors.size());
            int projectiles2 = 0;
            for (Map<Integer, Projectile> objectList : worldState.getWorld().updater.getObjectsByType().values()) {
                projectiles2 += objectList.size();
            }
            lines.add("projectiles: " + projectiles2);
        }

        int numEnemies = 0;
        for(Player2 o : objects2) {
            // Players with a negative sprite id count as enemies.
            if(o.getSpriteId() < 0) numEnemies++;
        }
        lines.add("client enemies: " + numEnemies);

        lines.add("projectilesToDraw: " + projectiles.size());
        lines.add("wolrdObjectToDraw: " + objects.size());
        lines.add("unack inputs: " + sessionHolder.getSession().getInputCommandBuffer().sentCommands.size());
        lines.add("unsent inputs: " + sessionHolder.getSession().getInputCommandBuffer().getPendingCommands().size());
        lines.add("new snapshots: " + sessionHolder.getSession().getSnapshotHolder().gameSnapshots.size());
        lines.add("most unack inputs: " + sessionHolder.getSession().getInputCommandBuffer().commandCount);

        spriteBatch.begin();

        for (int i = 0, length = lines.size(); i < length; i++) {
            String line = lines.get(i);
            debugFont.draw(spriteBatch, line, 5, screenHeight - 5 - i * 16);
        }
        // Emptied after drawing so the next call starts a fresh list instead of appending to this
        // frame's lines.
        lines.clear();

        spriteBatch.end();
    }
}
