package com.pellavo.androidstatshelper.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A width x height pbuffer surface of an EglCore, for GL calls that need a current context but no
 * window.
 */
public final class OffscreenSurface {
    private final EglCore eglCore;
    private EGLSurface surface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.surface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    /**
     * Destroys the surface; release it before its EglCore.
     */
    public void release() {
        if (surface != EGL14.EGL_NO_SURFACE) eglCore.releaseSurface(surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
