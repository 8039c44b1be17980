package com.oppo.camera.facebeauty;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
