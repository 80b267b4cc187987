// Stand-in for Android's com.google.android.gles_jni.EGLContextImpl: EGL10 builds its
// EGL_NO_CONTEXT from it, and the device's class reaches a native GL that Robolectric, the Android
// program's host here, lacks. It holds nothing. The desktop program never loads it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }
}
