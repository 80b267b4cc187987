package com.zenvorix.valhalla;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * One headless libGDX application for the tests that need Gdx.*; the working directory is assets/.
 */
public final class Headless {
    private static HeadlessApplication app;

    public static synchronized void start() {
        if (app == null) {
            // maps that MapManager imports or clients download go under the working directory (assets/)
            Runtime.getRuntime().addShutdownHook(new Thread(
                    () -> FileUtils.deleteQuietly(new File("Valhall2000"))));
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = 60;
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // GL calls do nothing and answer zero: textures get id 0 and nothing is drawn.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                    (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        if (type == float.class) return 0f;
                        if (type == long.class) return 0L;
                        if (type == String.class) return "";
                        return null;
                    });
        }
    }

    /** Runs the job on the headless application's thread and waits for its result. */
    public static <T> T onGdxThread(Callable<T> job) throws Exception {
        start();
        return onAppThread(job);
    }

    /** Runs the job on the thread of whichever application runs, headless or desktop, and waits for its result. */
    public static <T> T onAppThread(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Waits until the condition holds, failing after the timeout. */
    public static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the job while Gdx.app reports the desktop platform, as the LWJGL3 backend does. */
    public static <T> T asDesktop(Callable<T> job) throws Exception {
        start();
        Application real = Gdx.app;
        Gdx.app = (Application) Proxy.newProxyInstance(real.getClass().getClassLoader(),
                new Class<?>[]{Application.class},
                (proxy, method, args) -> "getType".equals(method.getName())
                        ? Application.ApplicationType.Desktop : method.invoke(real, args));
        try {
            return job.call();
        } finally {
            Gdx.app = real;
        }
    }
}
