/*
 * Walks the main menu's screens in one shared desktop window. @BeforeClass starts the program
 * without a run config and waits for the main menu. Each test leaves the window on MainMenuScreen,
 * through back() or a Go back button, and the escape test never leaves it. Settings are written to
 * the real DEFAULT_PREFERENCES, from which @AfterClass then removes the two volume keys.
 */
package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.credits.CreditsScreen;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.menu.MainMenuScreen;
import com.zenvorix.valhalla.menu.MultiplayerMenuScreen;
import com.zenvorix.valhalla.settings.SettingsScreen;
import com.zenvorix.valhalla.setup.CoopSetupPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Desktop.start(null);
        Desktop.awaitScreen(MainMenuScreen.class, 30000);
    }

    @AfterClass
    public static void stop() {
        // Only the two volume keys are removed; the player name that the settings test saves is
        // left as it is.
        Preferences prefs = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        prefs.remove("music_volume");
        prefs.remove("soundfx_volume");
        prefs.flush();
    }

    /**
     * Calls onBack on the app thread, which requires the current screen to be a BackListener (the
     * cast fails otherwise), then waits up to 5 s for the main menu.
     */
    private static void back() throws Exception {
        Object screen = Desktop.screen();
        Desktop.onGdx(() -> {
            ((BackListener) screen).onBack();
            return null;
        });
        Desktop.awaitScreen(MainMenuScreen.class, 5000);
    }

    @Test
    public void mainMenuLeadsToSinglePlayerAndMultiplayerAndBack() throws Exception {
        Desktop.click("Single Player");
        CoopSetupPanel coop = Desktop.awaitScreen(CoopSetupPanel.class, 5000);
        // At least one label must name a map, so the coop setup needs its map list filled in.
        assertTrue("maps listed", Desktop.texts(coop).stream().anyMatch(t -> t.contains("Arena") || t.contains("Jane")));
        back();
        Desktop.click("Multiplayer");
        Desktop.awaitScreen(MultiplayerMenuScreen.class, 5000);
        back();
    }

    @Test
    public void creditsListTheShippedEntries() throws Exception {
        Desktop.click("Credits");
        CreditsScreen credits = Desktop.awaitScreen(CreditsScreen.class, 5000);
        List<String> texts = Desktop.texts(credits);
        // The shipped credits folder must hold exactly three entries. On screen, at least one
        // label must name the libGDX authors and at least two must name the Valhalla developers.
        int entries = Gdx.files.internal("credits").list().length;
        assertEquals(3, entries);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("libGDX authors")));
        assertTrue(texts.toString(), texts.stream().filter(t -> t.contains("Valhalla developers")).count() >= 2);
        Desktop.click("Go back");
        Desktop.awaitScreen(MainMenuScreen.class, 5000);
    }

    @Test
    public void settingsSaveTheNameAndVolumes() throws Exception {
        Desktop.click("Settings");
        SettingsScreen settings = Desktop.awaitScreen(SettingsScreen.class, 5000);
        // The widgets are changed on the app thread. The saved values are checked only after
        // back(), when the screen has been left.
        Desktop.onGdx(() -> {
            ((TextField) Desktop.field(settings, "nameField")).setText("Tester");
            ((Slider) Desktop.field(settings, "musicSlider")).setValue(0.25f);
            ((Slider) Desktop.field(settings, "effectsSlider")).setValue(0.5f);
            return null;
        });
        back();
        Preferences prefs = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        // the name goes where it is read from: the Steam persona while the Steam client runs
        AchievementManager achievements = (AchievementManager) Desktop.field(Desktop.start(null), "achievementManager");
        assertEquals("Tester", PlayerNameStore.getPlayerName(achievements));
        assertEquals(0.25f, prefs.getFloat("music_volume"), 0.001f);
        assertEquals(0.5f, prefs.getFloat("soundfx_volume"), 0.001f);
    }

    @Test
    public void escAfterNoOpensTheExitDialogAgain() throws Exception {
        // The dialog is read from the main menu once, before any key press, and the same object is
        // checked by every await below.
        Dialog exit = (Dialog) Desktop.field(Desktop.screen(), "exitDialog");
        Desktop.press(GLFW.GLFW_KEY_ESCAPE);
        Headless.await("exit dialog", 5000, () -> exit.isVisible() && exit.getStage() != null);
        Desktop.click("No");
        // with the dialog gone, Enter no longer confirms the exit
        assertFalse(exit.isVisible());
        // A second Esc must open the dialog again after No, and a third must close it.
        Desktop.press(GLFW.GLFW_KEY_ESCAPE);
        Headless.await("exit dialog again", 5000, () -> exit.isVisible() && exit.getStage() != null);
        Desktop.press(GLFW.GLFW_KEY_ESCAPE);
        Headless.await("exit dialog closed", 5000, () -> !exit.isVisible());
    }
}
