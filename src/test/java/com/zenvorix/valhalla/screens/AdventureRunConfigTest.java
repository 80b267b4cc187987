package com.zenvorix.valhalla.screens;

import org.junit.Test;

public class AdventureRunConfigTest {
    @Test
    public void reachesTheGameScreenWithItsBots() throws Exception {
        Scenario.reach("adventure", 1, null);
    }
}
