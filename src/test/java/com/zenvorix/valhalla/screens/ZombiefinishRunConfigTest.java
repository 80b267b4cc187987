package com.zenvorix.valhalla.screens;

import com.zenvorix.valhalla.screen.levelend.LevelEndScreen;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Zombie survival: the waves overrun the idle player and the level ends. */
public class ZombiefinishRunConfigTest {
    @Test
    public void theLevelEndScreenShowsTheScore() throws Exception {
        Scenario.reach("zombiefinish", 0, null);
        LevelEndScreen results = Desktop.awaitScreen(LevelEndScreen.class, 90000);
        assertTrue(Desktop.texts(results).toString(), Desktop.texts(results).stream().anyMatch(t -> t.startsWith("Total")));
    }
}
