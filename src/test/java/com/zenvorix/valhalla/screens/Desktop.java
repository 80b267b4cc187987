/*
 * Runs one real libGDX desktop window for the UI tests and gives them ways into its screens.
 * start() creates a single ValhallaGame per JVM on a daemon "lwjgl3" thread, and every other
 * helper works against that game. Stages and private fields are found by reflection, walking
 * superclasses. texts(), key() and click() run their work on the app thread through
 * Headless.onAppThread, so scene2d and input state are touched only there. Input is simulated at
 * two levels: key() calls the GLFW key callback that libGDX installed, while click() calls
 * ClickListener.clicked directly.
 */
package com.zenvorix.valhalla.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zenvorix.valhalla.Headless;
import com.zenvorix.valhalla.ValhallaGame;

import org.apache.commons.io.FileUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The desktop program in a real LWJGL3 window (under Xvfb in CI), one per test JVM.
 */
public final class Desktop {
    /**
     * Set once by start() and never reset, so later start() calls return this game even when they
     * pass a different run config.
     */
    private static Game game;

    /**
     * Synchronized so that two callers cannot both see null and open two windows.
     */
    public static synchronized Game start(String runConfig) throws Exception {
        if (game == null) {
            // maps that MapManager imports or clients download go under the working directory (assets/)
            Runtime.getRuntime().addShutdownHook(new Thread(
                    () -> FileUtils.deleteQuietly(new File("Valhall2000"))));
            game = new ValhallaGame(runConfig);
            // Lwjgl3Application's constructor runs the main loop and returns only when the
            // application exits, so it gets a thread of its own. The thread is a daemon so the JVM
            // can end while the window is still open.
            Thread loop = new Thread(() -> {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(1280, 720);
                new Lwjgl3Application(game, config);
            }, "lwjgl3");
            loop.setDaemon(true);
            loop.start();
            // start() returns only once Gdx.app is set and the game shows its first screen, or
            // fails after 30 s.
            Headless.await("window", 30000, () -> Gdx.app != null && game.getScreen() != null);
        }
        return game;
    }

    public static <T> T onGdx(Callable<T> job) throws Exception {
        return Headless.onAppThread(job);
    }

    public static Screen screen() {
        return game.getScreen();
    }

    /** Waits for a screen of the class, returning it. */
    @SuppressWarnings("unchecked")
    public static <T extends Screen> T awaitScreen(Class<T> type, long millis) throws Exception {
        // The screen is read again after the wait and cast to the requested type.
        Headless.await(type.getSimpleName(), millis, () -> type.isInstance(game.getScreen()));
        return (T) game.getScreen();
    }

    public static Stage stage(Object screen) throws Exception {
        // Walks from the runtime class up through its superclasses and returns the first field
        // typed Stage or a subclass of it. For a class with several such fields, getDeclaredFields
        // has no specified order, so which one is returned is not fixed.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (Stage) f.get(screen);
                }
            }
        }
        throw new AssertionError("no stage in " + screen);
    }

    /**
     * The most derived class is searched first, so a subclass field hides a superclass field of
     * the same name.
     */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static List<Actor> actors(Stage stage) {
        List<Actor> all = new ArrayList<>();
        collect(stage.getRoot(), all);
        return all;
    }

    /**
     * Depth-first pre-order, with the root included; every Group's children are visited, including
     * those inside widgets such as tables.
     */
    private static void collect(Actor actor, List<Actor> all) {
        all.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, all);
            }
        }
    }

    /**
     * A TextButton keeps its text in a child Label, which the walk also reaches, so button
     * captions show up in this list alongside plain labels.
     */
    public static List<String> texts(Object screen) throws Exception {
        return onGdx(() -> {
            List<String> texts = new ArrayList<>();
            for (Actor a : actors(stage(screen))) {
                if (a instanceof Label) {
                    texts.add(((Label) a).getText().toString());
                }
            }
            return texts;
        });
    }

    /** A GLFW key goes down or up in the window, as the keyboard reports it to libGDX. */
    public static void key(int glfwKey, boolean down) throws Exception {
        onGdx(() -> {
            // keyCallback is the private GLFW callback the libGDX input installs. It is invoked
            // with the real window handle, scancode 0 and no modifiers, as GLFW would call it.
            Field callback = DefaultLwjgl3Input.class.getDeclaredField("keyCallback");
            callback.setAccessible(true);
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWKeyCallback) callback.get(Gdx.input)).invoke(window, glfwKey, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            return null;
        });
    }

    /** Presses and releases a GLFW key; the next frame sees it just pressed. */
    public static void press(int glfwKey) throws Exception {
        key(glfwKey, true);
        key(glfwKey, false);
    }

    /** Clicks the button with the text on the current screen, as a mouse click does. */
    public static void click(String text) throws Exception {
        // The screen is read on the caller's thread before the job is queued; the button search
        // then runs on the app thread.
        Screen screen = screen();
        onGdx(() -> {
            for (Actor a : actors(stage(screen))) {
                // Only the first button whose text matches exactly is used. Each ClickListener on
                // it gets clicked with coordinates (1,1) and an event whose listener actor is the
                // button. No touch-down or touch-up is sent, so other listener types and the
                // button's pressed look do not run.
                if (a instanceof TextButton && text.equals(((TextButton) a).getText().toString())) {
                    for (EventListener l : a.getListeners()) {
                        if (l instanceof ClickListener) {
                            InputEvent event = new InputEvent();
                            event.setListenerActor(a);
                            ((ClickListener) l).clicked(event, 1, 1);
                        }
                    }
                    return null;
                }
            }
            throw new AssertionError("no button " + text + " on " + screen.getClass().getSimpleName());
        });
    }
}
