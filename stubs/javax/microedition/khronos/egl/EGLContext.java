// Stand-in for Android's javax.microedition.khronos.egl.EGLContext, whose EGL is the device's:
// Robolectric, the Android program's host here, has none. getEGL() hands back an EGL10 with one
// display and one config that has what it is asked for, which is all that libGDX's Android backend
// asks before it builds its GL view. The desktop program never loads it.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() {
                        };
                    case "eglChooseConfig":
                        // args: display, attributes, configs, config size, number of configs
                        if (args[2] != null) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() {
                            };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglInitialize":
                    case "eglTerminate":
                        return true;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }
}
