/*
 * Starts the lossyinput run config with no bots and reads the client's world through the screen's
 * private renderState. It waits until the first fighter in the world's sequence exists and is
 * neither Dead nor Respawning, records its x, and holds D down. The test passes once that
 * fighter's x exceeds its start by more than 3.
 */
package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.render.GameRenderer;
import com.zenvorix.valhalla.world.objects.Player2;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

/** A race whose server drops every eleventh batch of input: the player's fighter still runs. */
public class LossyinputRunConfigTest {
    @Test
    public void theFighterMovesUnderTheDroppingInputBuffer() throws Exception {
        Scenario scenario = Scenario.reach("lossyinput", 0, null);
        GameRenderer renderer = (GameRenderer) Desktop.field(scenario.screen, "renderState");
        // The list object is kept and its contents are read again on every poll, so fighters added
        // after this line are still seen.
        List<Player2> fighters = renderer.worldState.getWorld().sequence.objects;
        Headless.await("the fighter standing in the world", 20000, () -> !fighters.isEmpty()
                && fighters.get(0).state != Player2.PlayerState.Dead && fighters.get(0).state != Player2.PlayerState.Respawning);
        float start = fighters.get(0).getPosition().x;
        Desktop.key(GLFW.GLFW_KEY_D, true);
        Headless.await("the fighter running right", 10000, () -> fighters.get(0).getPosition().x > start + 3);
    }
}
