/*
 * Draws nothing: render targets and transforms are ignored, and drawTexture only records the
 * texture id, which is 0 for a texture that was never prepared.
 */
package com.oppo.camera.host;

import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.RawTexture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the camera app's GL canvas: it renders nothing and keeps the ids of the textures
 * drawn on it.
 */
public class RecordingGLCanvas implements GLCanvas {

    public final List<Integer> mDrawnTextureIds = Collections.synchronizedList(new ArrayList<Integer>());
    public int mViewportWidth;
    public int mViewportHeight;

    public RecordingGLCanvas(int viewportWidth, int viewportHeight) {
        mViewportWidth = viewportWidth;
        mViewportHeight = viewportHeight;
    }

    @Override
    public int getViewportWidth() {
        return mViewportWidth;
    }

    @Override
    public int getViewportHeight() {
        return mViewportHeight;
    }

    @Override
    public void beginRenderTarget(RawTexture texture) {
    }

    @Override
    public void endRenderTarget() {
    }

    @Override
    public void translate(float x, float y) {
    }

    @Override
    public void scale(float sx, float sy, float sz) {
    }

    @Override
    public void drawTexture(RawTexture texture, int x, int y, int width, int height) {
        mDrawnTextureIds.add(texture.getId());
    }
}
