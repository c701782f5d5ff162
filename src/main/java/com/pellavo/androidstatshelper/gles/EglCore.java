/*
 * The constructor sets everything up in order: it gets the display, initializes it, chooses one
 * RGBA 8-bit pbuffer config and creates the context. Each step throws on failure, so a constructed
 * EglCore holds a usable context. OffscreenSurface uses the package-private
 * createOffscreenSurface, makeCurrent and releaseSurface. release() tears the setup down.
 */
package com.pellavo.androidstatshelper.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display and an OpenGL ES context of the given client version (2 for ES 2), shared with
 * sharedContext when one is given. Surfaces made from it become current through makeCurrent.
 */
public final class EglCore {
    private EGLDisplay display;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int glVersion) {
        // EGL_NO_CONTEXT gives an unshared context.
        if (sharedContext == null) sharedContext = EGL14.EGL_NO_CONTEXT;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version to index 0 and the minor to index 1.
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // For example, glVersion 3 or higher selects the ES3 renderable bit, and anything lower,
        // such as 2, selects the ES2 bit.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, glVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config. numConfigs of 0 means nothing matched even when the call
        // itself succeeds.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find an EGL config for GLES " + glVersion);
        }
        config = configs[0];
        // The client version is glVersion itself, so 3 yields an ES 3 context.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create a GLES " + glVersion + " context: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // The config chosen in the constructor only allows pbuffer surfaces.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, attribs, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a pbuffer surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return surface;
    }

    void makeCurrent(EGLSurface surface) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    void releaseSurface(EGLSurface surface) {
        // The result of eglDestroySurface is ignored.
        EGL14.eglDestroySurface(display, surface);
    }

    /**
     * Drops the current context and frees the display; the object is unusable afterwards.
     */
    public void release() {
        // A second release skips the EGL calls, because the first one set display to
        // EGL_NO_DISPLAY.
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context before destroying it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The fields are reset whether or not teardown ran.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
