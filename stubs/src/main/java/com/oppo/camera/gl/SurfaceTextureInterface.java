package com.oppo.camera.gl;

/**
 * Stand-in for the camera app's hook through which a mode draws the camera's frames.
 */
public interface SurfaceTextureInterface {

    void setSize(int width, int height);

    void acquireSurfaceTexture();

    void acquireSurfaceTexture(GLCanvas canvas);

    boolean copyTexture(GLCanvas canvas, RawTexture texture);

    boolean draw(GLCanvas canvas, int x, int y, int width, int height);

    void release();
}
