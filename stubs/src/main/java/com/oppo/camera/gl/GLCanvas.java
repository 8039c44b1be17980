package com.oppo.camera.gl;

/**
 * Stand-in for the camera app's GL canvas: the members the mode calls.
 */
public interface GLCanvas {

    int getViewportWidth();

    int getViewportHeight();

    void beginRenderTarget(RawTexture texture);

    void endRenderTarget();

    void translate(float x, float y);

    void scale(float sx, float sy, float sz);

    void drawTexture(RawTexture texture, int x, int y, int width, int height);
}
