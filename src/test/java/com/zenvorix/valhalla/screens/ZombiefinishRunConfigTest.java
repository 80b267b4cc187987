package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.screen.levelend.LevelEndScreen;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Zombie survival: the idle player enters alive, the first wave comes, overruns him and the level ends. */
public class ZombiefinishRunConfigTest {
    @Test
    public void theWavesKillThePlayerAndTheLevelEndShowsTheTimePlayed() throws Exception {
        Scenario scenario = Scenario.reach("zombiefinish", 0, null);
        GameRenderer renderer = (GameRenderer) Desktop.field(scenario.screen, "renderState");
        Headless.await("zombies of the first wave", 60000,
                () -> !renderer.worldState.getWorld().objectSpawner.actors.isEmpty());
        LevelEndScreen results = Desktop.awaitScreen(LevelEndScreen.class, 150000);
        String time = Desktop.onGdx(() -> ((Label) Desktop.field(results, "timeValue")).getText().toString());
        // hours:minutes:seconds:hundredths; the first wave comes after ten seconds
        String[] parts = time.split(":");
        int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        assertTrue(time, seconds >= 10);
    }
}
