package com.oppo.camera.ui;

import android.graphics.SurfaceTexture;

import com.oppo.camera.gl.SurfaceTextureInterface;

/**
 * Stand-in for the camera app's screen nail: the camera's surface texture and the interface that
 * draws its frames.
 */
public class CameraScreenNail {

    private final SurfaceTexture mSurfaceTexture;
    private SurfaceTextureInterface mSurfaceTextureInterface;

    public CameraScreenNail(int textureId) {
        mSurfaceTexture = new SurfaceTexture(textureId);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setSurfaceTextureInterface(SurfaceTextureInterface surfaceTextureInterface) {
        mSurfaceTextureInterface = surfaceTextureInterface;
    }

    public SurfaceTextureInterface getSurfaceTextureInterface() {
        return mSurfaceTextureInterface;
    }
}
