package com.zenvorix.valhalla.screens;

import org.junit.Test;

public class HighloadRunConfigTest {
    @Test
    public void reachesTheGameScreenWithItsBots() throws Exception {
        Scenario.reach("highload", 10, null);
    }
}
