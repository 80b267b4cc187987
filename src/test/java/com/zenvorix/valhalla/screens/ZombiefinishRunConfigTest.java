package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ScreenUtils;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.screen.levelend.LevelEndScreen;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Zombie survival: the idle player enters alive, the first wave comes and is drawn in the world, overruns him and
 * the level ends.
 */
public class ZombiefinishRunConfigTest {
    @Test
    public void theWavesKillThePlayerAndTheLevelEndShowsTheTimePlayed() throws Exception {
        Scenario scenario = Scenario.reach("zombiefinish", 0, null);
        GameRenderer renderer = (GameRenderer) Desktop.field(scenario.screen, "renderState");
        Headless.await("zombies of the first wave", 60000,
                () -> !renderer.worldState.getWorld().objectSpawner.actors.isEmpty());
        // the host draws the debug overlay; the zombies' placeholder colour below the HUD is the world's
        Headless.await("a zombie drawn in the world", 30000, () -> Desktop.onGdx(() -> {
            scenario.screen.render(Gdx.graphics.getDeltaTime());
            int width = Gdx.graphics.getBackBufferWidth();
            int belowHud = Gdx.graphics.getBackBufferHeight() - 150;
            byte[] rgba = ScreenUtils.getFrameBufferPixels(0, 0, width, belowHud, false);
            int zombie = 0;
            for (int i = 0; i < rgba.length; i += 4) {
                if ((rgba[i] & 0xff) == 0xB7 && (rgba[i + 1] & 0xff) == 0x5F && (rgba[i + 2] & 0xff) == 0x4F) {
                    zombie++;
                }
            }
            return zombie > 1000;
        }));
        LevelEndScreen results = Desktop.awaitScreen(LevelEndScreen.class, 150000);
        String time = Desktop.onGdx(() -> ((Label) Desktop.field(results, "timeValue")).getText().toString());
        // hours:minutes:seconds:hundredths; the first wave comes after ten seconds
        String[] parts = time.split(":");
        int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        assertTrue(time, seconds >= 10);
    }
}
