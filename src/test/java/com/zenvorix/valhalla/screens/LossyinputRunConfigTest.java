package com.zenvorix.valhalla.screens;

import org.junit.Test;

public class LossyinputRunConfigTest {
    @Test
    public void reachesTheGameScreenWithItsBots() throws Exception {
        Scenario.reach("lossyinput", 0, null);
    }
}
