/*
 * Sends key and mouse events to an InputManager built while Gdx.app reports the desktop platform,
 * then checks the InputCommand that a CommandSampler reads from the same input state. The
 * PlayerSession is built on the libGDX thread and reaches InputManager and RequestSender through a
 * SessionHolder lambda. The other collaborators are passed as null.
 */
package com.zenvorix.valhalla.input;

import com.badlogic.gdx.Input;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.game.GameHolder;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.input.sampling.CommandSampler;
import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.network.client.RequestSender;
import com.zenvorix.valhalla.world.WorldFixture;
import com.zenvorix.valhalla.world.client.PlayerSession;
import com.zenvorix.valhalla.world.unit.SessionHolder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DesktopInputTest {

    @Test
    public void keysAndMouseReachTheSampledCommand() throws Exception {
        WorldFixture.loadAssets();
        PlayerSession session = Headless.onGdxThread(() -> new PlayerSession(new GameHolder(), WorldFixture.sound, WorldFixture.sprites));
        SessionHolder holder = () -> session;
        // the state the game screen's input manager writes is the one the client's sampler reads
        CommandSampler sampler = new CommandSampler(new InputState());
        Headless.asDesktop(() -> {
            play(new InputManager(sampler.inputSource, holder, null, new RequestSender(holder, null, null, null, null)), sampler);
            return null;
        });
    }

    private static void play(InputManager input, CommandSampler sampler) {

        input.keyDown(Input.Keys.A);
        input.keyDown(Input.Keys.SPACE);
        input.touchDown(10, 10, 0, Input.Buttons.LEFT);
        // With this key mapping, A is left, D is right and G drops the weapon; space sets both
        // jump and jetpack, and the left mouse button sets attack.
        InputCommand command = sampler.sample(1.5);
        assertTrue(command.isLeft());
        assertFalse(command.isRight());
        assertTrue(command.isJump());
        assertTrue(command.isJetpack());
        assertTrue(command.isAttack());
        // Command ids count from 0 with each sample, so the second sample below carries id 1.
        assertEquals(0, command.getId());

        input.keyUp(Input.Keys.A);
        input.keyDown(Input.Keys.D);
        input.keyDown(Input.Keys.G);
        input.touchUp(10, 10, 0, Input.Buttons.LEFT);
        // Releasing A clears left and releasing the button clears attack, while D and G now set
        // right and drop weapon.
        command = sampler.sample(1.6);
        assertFalse(command.isLeft());
        assertTrue(command.isRight());
        assertTrue(command.isDropWeapon());
        assertFalse(command.isAttack());
        assertEquals(1, command.getId());
    }
}
