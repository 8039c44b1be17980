package com.ralritia.utils;

import android.util.Log;

import com.oppo.camera.gl.GLRootView;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the GL thread and waits for its result.
 */
public class ParallelHelper {

    private static final String TAG = "ParallelHelper";

    /**
     * Queues the callable on rootView's GL thread and blocks until it has run. Returns its result,
     * or null when it throws or the wait is interrupted. Must not be called from the GL thread.
     */
    public static <T> T executeAndWait(GLRootView rootView, Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        rootView.queueEvent(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Log.v(TAG, "executeAndWait() - interrupted");
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.v(TAG, "executeAndWait() - failed: " + e.getCause());
        }
        return null;
    }
}
