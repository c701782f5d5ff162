package com.pellavo.androidstatshelper;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.pellavo.androidstatshelper.gles.EglCore;
import com.pellavo.androidstatshelper.gles.OffscreenSurface;

/**
 * The GPU strings are filled only by GetInfomation. The getters return "" before that call, or
 * after it fails.
 */
public class GPUHelper {
    private final String TAG = "[XDPerf] GPUHelper";

    private String gpuVendor;
    private String gpuVersion;
    private String gpuModel;
    private final String GLExtension_ASTCSupport = "GL_KHR_texture_compression_astc_ldr";
    private int isSupportASTC = -1;
    private final Context context;

    public GPUHelper(Context context) {
        this.context = context;
    }

    public String GetGpuModel() {
        return gpuModel == null ? "" : gpuModel;
    }

    public String GetGpuVendor() {
        return gpuVendor == null ? "" : gpuVendor;
    }

    public String GetGpuVersion() {
        return gpuVersion == null ? "" : gpuVersion;
    }

    /**
     * glGetString needs a current GL context. A 1x1 offscreen surface on an ES 2 EglCore provides
     * one without any window.
     */
    public void GetInfomation() {
        try {
            // Create new EglCore and OffscreenSurface in order to setup an temp opengles context
            EglCore eglCore = new EglCore(null, 2);
            OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, 1, 1);

            // Make it current so we can talk to the offscreen context.
            offscreenSurface.makeCurrent();

            //Fetch vendor, version and Model name and release used surfaces.
            gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            gpuVersion = GLES20.glGetString(GLES20.GL_VERSION);
            gpuModel = GLES20.glGetString(GLES20.GL_RENDERER);

            // The surface is released before the EglCore it was created from.
            offscreenSurface.release();
            eglCore.release();
            Log.d(TAG, "gpuModel: " + gpuModel + "\n" +
                    "gpuVersion: " + gpuVersion + "\n");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
