/*
 * Holds no GL texture: prepare records an id, taken from a counter starting at 1 unless one is
 * given, and recycle resets it to 0.
 */
package com.oppo.camera.gl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the camera app's raw GL texture: its size, an id once prepared, and its loaded state.
 */
public class RawTexture {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mWidth;
    private final int mHeight;
    private int mId = 0;
    private boolean mLoaded = false;

    public RawTexture(int width, int height, boolean opaque) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTextureWidth() {
        return mWidth;
    }

    public int getTextureHeight() {
        return mHeight;
    }

    public int getId() {
        return mId;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void prepare(GLCanvas canvas) {
        prepare(canvas, sNextId.getAndIncrement());
    }

    public void prepare(GLCanvas canvas, int id) {
        mId = id;
        mLoaded = true;
    }

    public void recycle() {
        mId = 0;
        mLoaded = false;
    }
}
