package com.oppo.camera.gl;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the camera app's GL root view. It is not a view: it is the GL thread, which runs the
 * queued events in order, and the state of the GL surface.
 */
public class GLRootView {

    private static final String TAG = "GLRootView";

    public interface GLRootViewListener {
        void onSurfaceCreated();
    }

    private final BlockingQueue<Runnable> mEvents = new LinkedBlockingQueue<Runnable>();
    private volatile boolean mSurfaceCreated = false;
    private volatile GLRootViewListener mListener = null;

    public GLRootView() {
        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable event;
                    try {
                        event = mEvents.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        event.run();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "GL event failed", e);
                    }
                }
            }
        }, "GLThread");
        glThread.setDaemon(true);
        glThread.start();
    }

    public void queueEvent(Runnable event) {
        mEvents.add(event);
    }

    public boolean getSurfaceState() {
        return mSurfaceCreated;
    }

    public void setGLRootViewListener(GLRootViewListener listener) {
        mListener = listener;
    }

    /**
     * The host has created the GL surface: the listener hears of it on the GL thread.
     */
    public void createSurface() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mSurfaceCreated = true;
                GLRootViewListener listener = mListener;
                if (listener != null) {
                    listener.onSurfaceCreated();
                }
            }
        });
    }
}
