package com.thundersoft.advancedfilter;

import android.util.Log;

/**
 * Stand-in for the effect-filter SDK, a renderer that cannot be had. It keeps the effect types it
 * was given, the listener, the surface size and the effect type; it renders nothing. A supported
 * type gives the id of its own output texture, and a JPEG to filter comes back to the listener, as
 * given, from a thread of its own.
 */
public class TsAdvancedFilterNative {

    private static final String TAG = "TsAdvancedFilterNative";
    private static final int NO_EFFECT = -1;

    public interface OnReceiveFilterJpgBufferListener {
        void onReceiveJpgBuffer(byte[] jpgData);
    }

    private static int[] sTypes = new int[0];
    private static volatile OnReceiveFilterJpgBufferListener sListener = null;
    private static String sResPath = null;
    private static int sEffectType = NO_EFFECT;
    private static int sWidth = 0;
    private static int sHeight = 0;
    private static int sOutputTextureId = 0;
    private static int sTexturesMade = 0;

    public static synchronized void setResPath(String path) {
        sResPath = path;
    }

    public static synchronized void init(int[] types) {
        sTypes = types.clone();
    }

    public static void setOnReceiveFilterJpgBufferListener(OnReceiveFilterJpgBufferListener listener) {
        sListener = listener;
    }

    public static synchronized void surfaceChanged(int width, int height) {
        sWidth = width;
        sHeight = height;
        sOutputTextureId = 0;
    }

    public static synchronized void setEffectType(int type) {
        sEffectType = type;
    }

    public static synchronized int processTexture2D(int textureId, int width, int height, float[] matrix,
            int cameraId) {
        if (!isSupported(sEffectType)) {
            return 0;
        }
        if (sOutputTextureId == 0) {
            sOutputTextureId = 1000 + (++sTexturesMade);
        }
        return sOutputTextureId;
    }

    public static boolean takeFilterPictureWithJpgBuffer(final byte[] jpegData, int width, int height,
            int type, int cameraId, String outputPath) {
        if (type == NO_EFFECT) {
            return false;
        }
        final OnReceiveFilterJpgBufferListener listener = sListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveJpgBuffer(jpegData);
                }
            }
        }, "FilterJpgThread").start();
        return true;
    }

    public static synchronized void destroy() {
        Log.v(TAG, "destroy()");
        sWidth = 0;
        sHeight = 0;
        sOutputTextureId = 0;
        sEffectType = NO_EFFECT;
    }

    private static boolean isSupported(int type) {
        if (type == NO_EFFECT) {
            return false;
        }
        for (int supported : sTypes) {
            if (supported == type) {
                return true;
            }
        }
        return false;
    }
}
